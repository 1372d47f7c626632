package app.shape;

import app.geo.FileUtils;

/**
 * Parses the shape file and returns the name of its geometry type
 */
public class ShapeTypeResolver {
    private String dataDir;
    private String shapeName;

    public ShapeTypeResolver(String dataDir, String shapeName){
        this.dataDir = dataDir;
        this.shapeName = shapeName;
    }

    /**
     * Returns the geometry type name of the shapefile, or null if it cannot be determined
     */
    public String getShapeType(){
        String shapeDir = FileUtils.findExternalStorage(dataDir, shapeName + ".shp");

        if (shapeDir != null){
            try {
                a.b.a_2 shp = new a.b.a_2(shapeDir, shapeName);

                shp.d();
                a.a.c.b_2.f = false;
                shp.d();
                a.a.c.b_2.h = false;
                shp.d();
                a.a.c.b_2.g = false;

                shp.d().b();

                switch (shp.e()){
                    case Point:
                        return "Point";
                    case PolyLine:
                        return "PolyLine";
                    case Polygon:
                        return "Polygon";
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }
}
