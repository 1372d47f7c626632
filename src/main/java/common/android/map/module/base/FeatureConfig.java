package common.android.map.module.base;

/**
 * The map features that a host app may offer. This app offers all of them.
 */
public class FeatureConfig {

    public enum Feature {
        VISIT, SEARCH, MAP_LAYER_INFO
    }
}
