/*
 * Ten fixed constants with no fields or methods: DL_ and UL_ groups, plus CHECK_LOGIN.
 */
package hu.melrevel.android.app.database;

public enum SyncOperation {
    DL_FOREST_DETAILS,
    DL_FOREST_DETAILS_LIMIT,
    DL_DOCUMENTS,
    DL_ORGANISATION_STRUCTURE,
    DL_FAFAJ_LIST,
    UL_FTB,
    UL_FOREST_IMG,
    UL_POLYGON,
    UL_NOTE,
    CHECK_LOGIN;
}
