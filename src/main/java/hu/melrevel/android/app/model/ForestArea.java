/*
 * Two nullable area values, sample and stand, stored per RET_ID by ForestAreaDao.
 */
package hu.melrevel.android.app.model;

public class ForestArea {
    public Double sampleArea;
    public Double standArea;
}
