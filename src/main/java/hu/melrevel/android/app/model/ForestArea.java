package hu.melrevel.android.app.model;

public class ForestArea {
    public Double north;
    public Double east;
}
