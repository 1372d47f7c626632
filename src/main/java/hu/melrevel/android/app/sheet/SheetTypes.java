/*
 * Maps a sheet type code to its display label. The label is read from string resources through the
 * application context, so callers need no Context of their own.
 */
package hu.melrevel.android.app.sheet;

import android.content.Context;

import hu.melrevel.android.app.App;
import hu.melrevel.teri.R;

public class SheetTypes {

    /**
     * Each known code picks its own string resource. Any other code gets the generic adatlap_key
     * label instead of an error, while a null type throws NullPointerException because a String
     * switch dereferences its value.
     */
    public static String getSheetTypeLabel(String type) {

        Context context = App.getInstance().getApplicationContext();

        // Matching is exact and case-sensitive, so "elap" or "ELAP " misses the ELAP case and gets
        // the default label.
        switch (type) {
            case "ERDOKAR":
                return context.getString(R.string.erdokar_key);
            case "FKTERVLAP":
                return context.getString(R.string.fktervlap_key);
            case "LEIROLAP":
                return context.getString(R.string.leirolap_key);
            case "EMUVTERVLAP":
                return context.getString(R.string.emuvtervlap_key);
            case "MUVLAP":
                return context.getString(R.string.muvlap_key);
            case "EGYEB":
                return context.getString(R.string.egyeb_key);
            case "HVLAP":
                return context.getString(R.string.hvlap_key);
            case "TENYJELENTES":
                return context.getString(R.string.tenyjelentes_key);
            case "MUVTENY":
                return context.getString(R.string.muvteny_key);
            case "FHTENY":
                return context.getString(R.string.fhteny_key);
            case "ALTALNOS":
                return context.getString(R.string.altalanos_key);
            case "KOZJOLET":
                return context.getString(R.string.kozjolet_key);
            case "OROKERDO":
                return context.getString(R.string.orokerdo_key);
            case "UTEMEZES":
                return context.getString(R.string.utemezes_key);
            case "TERMVED":
                return context.getString(R.string.termeszetvedelem_key);
            case "UZEMTERV":
                return context.getString(R.string.uzemtervezes_key);
            case "FTBJEGYZ":
                return context.getString(R.string.ftbjegyz_key);
            case "ELAP":
                return context.getString(R.string.elap_key);
            case "JELENTES":
                return context.getString(R.string.jelentes_key);
            case "TERVJELENTES":
                return context.getString(R.string.tervjelentes_key);
            default:
                return context.getString(R.string.adatlap_key);
        }

    }
}
