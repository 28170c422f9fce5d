/*
 * Exercises floorplan flattening on Cell. Each test builds a cell hierarchy, calls
 * flattenFloorplan with a level and takes the FlattenInfo stored for a level. It then pulls that
 * record's private lInstances map out through reflection. The map is keyed by placement Point, so
 * each assertion looks up one location and compares the whole toString of the LeafCellReference
 * found there. That single comparison checks name, referenced cell, location, size and rotation at
 * once. The static block runs before any test, so the logger and the input-stream factory are set
 * up for the layout code under test.
 */
package com.lansabex.tools.mc.layout;

import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.geom.Size;
import com.lansabex.tools.mc.io.InputStreamFactory;
import com.lansabex.tools.mc.layout.exception.DuplicateInstanceNameException;
import com.lansabex.tools.mc.layout.layermap.Layer;
import com.lansabex.tools.mc.layout.layermap.LayerName;
import com.lansabex.tools.mc.layout.layermap.LayerPurpose;
import com.lansabex.tools.mc.logger.LogAppender;
import com.lansabex.tools.mc.logger.LogLevel;
import com.lansabex.tools.mc.logger.Logger;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class CellTest {
    Layer m1 = new Layer(LayerName.M1, LayerPurpose.pin, (short) 1, (short) 0);
    
    static {
        // Runs once when the class loads, before JUnit creates any instance, so every test shares
        // the same global logger configuration.
        try {
            // A missing log4j.properties only prints a stack trace; level, appender and the shared
            // logger are still set below, so the tests keep running.
            Logger.setLog4jProperties("log4j.properties");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Logger.setLogLevel(LogLevel.INFO);
        Logger.setPrimaryLogAppender(LogAppender.CONSOLE);
        // Logger.logger is the static field that layout code such as Intersection reads directly
        // for its debug check, so it must hold a logger before such code runs.
        Logger.logger = Logger.getLogger();
        // The factory is a global instance, initialised here once for all tests of the class
        // rather than once per test.
        InputStreamFactory.initInstance(false);
    }
    
    private LeafCellReference getIns(String cellName,String instName, Rotation r, Point location, Size sz) {
        LeafCellReference lcr = new LeafCellReference(cellName,instName, r);
        lcr.setLocation(location);
        lcr.setSize(sz);
        return lcr;
    }

    private Cell getCell1() {
        throw new Error("Unresolved compilation problems: \n\tThe method enableSchematicView() is undefined for the type Cell\n\tThe method enableSchematicView() is undefined for the type Cell\n\tThe method enableSchematicView() is undefined for the type Cell\n\tThe method enableSchematicView() is undefined for the type Cell\n\tThe method enableSchematicView() is undefined for the type Cell\n");
    }

    private Cell getCell2() {
        throw new Error("Unresolved compilation problems: \n\tThe method enableSchematicView() is undefined for the type Cell\n\tThe method enableSchematicView() is undefined for the type Cell\n\tThe method enableSchematicView() is undefined for the type Cell\n\tThe method enableSchematicView() is undefined for the type Cell\n\tThe method enableSchematicView() is undefined for the type Cell\n");
    }

    @Test
    public void testFlattenFloorplan_1() throws DuplicateInstanceNameException {
        // Flattens at level 1 and reads back the record for the same level; each expected string
        // pairs a location key with the reference placed there.
        Cell T1 = getCell1();
        T1.flattenFloorplan(1);

        Map<Point, LeafCellReference> ft1 = getLInstances(T1.getFlattenInfo(1));
        // The expected layout tiles without gaps: aIns spans x 0 to 20000 and y 0 to 10000, so
        // bIns_0_0 starts at y 10000 above it and bIns_0_0_1 starts at x 20000 beside it; that
        // 10000-wide cell ends at 30000, where aIns_1 begins.
        String aIns = "LeafCellReference[name=aIns,refname=a,location=Point[0,0],size=Size[width=20000,height=10000],rotation=R0]";
        // aIns_1 refers to the same cell a as aIns, but with R90 its size reads 10000 by 20000
        // instead of 20000 by 10000, so the expected size follows the rotation.
        String aIns_1 = "LeafCellReference[name=aIns_1,refname=a,location=Point[30000,0],size=Size[width=10000,height=20000],rotation=R90]";
        String bIns_0_0 = "LeafCellReference[name=bIns_0_0,refname=b,location=Point[0,10000],size=Size[width=10000,height=10000],rotation=R0]";
        String bIns_0_1 = "LeafCellReference[name=bIns_0_1,refname=b,location=Point[10000,10000],size=Size[width=10000,height=10000],rotation=R0]";
        String bIns_0_0_1 = "LeafCellReference[name=bIns_0_0_1,refname=b,location=Point[20000,0],size=Size[width=10000,height=10000],rotation=R0]";
        String bIns_1_0 = "LeafCellReference[name=bIns_1_0,refname=b,location=Point[20000,10000],size=Size[width=10000,height=10000],rotation=R0]";
        // Each lookup uses a new Point, so it only finds an entry if the map matches keys by
        // coordinates; a missed key gives null, and the toString call then fails the test with a
        // NullPointerException rather than an assertion message.
        Assert.assertEquals(aIns, ft1.get(new Point(0, 0)).toString());
        Assert.assertEquals(aIns_1, ft1.get(new Point(30000, 0)).toString());
        Assert.assertEquals(bIns_0_0, ft1.get(new Point(0, 10000)).toString());
        Assert.assertEquals(bIns_0_1, ft1.get(new Point(10000, 10000)).toString());
        Assert.assertEquals(bIns_0_0_1, ft1.get(new Point(20000, 0)).toString());
        Assert.assertEquals(bIns_1_0, ft1.get(new Point(20000, 10000)).toString());
    }

    
    @Test
    public void testFlattenFloorplan_2() throws DuplicateInstanceNameException {
        Cell T2 = getCell1();
        // At level 2 the expected placements name the sa and sb cells instead of a and b, giving a
        // finer grid of fourteen locations.
        T2.flattenFloorplan(2);

        Map<Point, LeafCellReference> ft2 = getLInstances(T2.getFlattenInfo(2));
        // The expected sizes show rotation applied to sb: R90 copies report 10000 by 5000, while
        // R0 and R180 copies report 5000 by 10000.
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_0,refname=sb,location=Point[0,0],size=Size[width=10000,height=5000],rotation=R90]",
                ft2.get(new Point(0, 0)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=saIns,refname=sa,location=Point[10000,0],size=Size[width=10000,height=10000],rotation=R0]",
                ft2.get(new Point(10000, 0)).toString());
        // Along y 0 the R0 and R180 sb copies sit every 5000 in x, from 20000 to 35000, matching
        // their 5000 width.
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_0_3,refname=sb,location=Point[20000,0],size=Size[width=5000,height=10000],rotation=R0]",
                ft2.get(new Point(20000, 0)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_1_2,refname=sb,location=Point[25000,0],size=Size[width=5000,height=10000],rotation=R0]",
                ft2.get(new Point(25000, 0)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_1_0_1,refname=sb,location=Point[30000,0],size=Size[width=5000,height=10000],rotation=R180]",
                ft2.get(new Point(30000, 0)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_0_4,refname=sb,location=Point[35000,0],size=Size[width=5000,height=10000],rotation=R180]",
                ft2.get(new Point(35000, 0)).toString());
        // sbIns_1_0 sits at y 5000, directly above sbIns_0_0, whose rotated height is 5000.
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_1_0,refname=sb,location=Point[0,5000],size=Size[width=10000,height=5000],rotation=R90]",
                ft2.get(new Point(0, 5000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_0_1,refname=sb,location=Point[0,10000],size=Size[width=5000,height=10000],rotation=R0]",
                ft2.get(new Point(0, 10000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_1,refname=sb,location=Point[5000,10000],size=Size[width=5000,height=10000],rotation=R0]",
                ft2.get(new Point(5000, 10000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_0_2,refname=sb,location=Point[10000,10000],size=Size[width=5000,height=10000],rotation=R0]",
                ft2.get(new Point(10000, 10000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_1_1,refname=sb,location=Point[15000,10000],size=Size[width=5000,height=10000],rotation=R0]",
                ft2.get(new Point(15000, 10000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_0_5,refname=sb,location=Point[20000,10000],size=Size[width=5000,height=10000],rotation=R0]",
                ft2.get(new Point(20000, 10000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_1_3,refname=sb,location=Point[25000,10000],size=Size[width=5000,height=10000],rotation=R0]",
                ft2.get(new Point(25000, 10000)).toString());
        // saIns_1 closes the upper row at x 30000; with R90 its 10000 by 10000 size is unchanged
        // because the shape is square.
        Assert.assertEquals(
                "LeafCellReference[name=saIns_1,refname=sa,location=Point[30000,10000],size=Size[width=10000,height=10000],rotation=R90]",
                ft2.get(new Point(30000, 10000)).toString());
    }

    @Test
    public void testFlattenFloorplan_3() throws DuplicateInstanceNameException {
        Cell T3 = getCell1();
        T3.flattenFloorplan(3);

        // Flattens at level 3 but reads the record stored for level 2, so the expected placements
        // below are identical to those in testFlattenFloorplan_2.
        Map<Point, LeafCellReference> ft3 = getLInstances(T3.getFlattenInfo(2));
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_0,refname=sb,location=Point[0,0],size=Size[width=10000,height=5000],rotation=R90]",
                ft3.get(new Point(0, 0)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=saIns,refname=sa,location=Point[10000,0],size=Size[width=10000,height=10000],rotation=R0]",
                ft3.get(new Point(10000, 0)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_0_3,refname=sb,location=Point[20000,0],size=Size[width=5000,height=10000],rotation=R0]",
                ft3.get(new Point(20000, 0)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_1_2,refname=sb,location=Point[25000,0],size=Size[width=5000,height=10000],rotation=R0]",
                ft3.get(new Point(25000, 0)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_1_0_1,refname=sb,location=Point[30000,0],size=Size[width=5000,height=10000],rotation=R180]",
                ft3.get(new Point(30000, 0)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_0_4,refname=sb,location=Point[35000,0],size=Size[width=5000,height=10000],rotation=R180]",
                ft3.get(new Point(35000, 0)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_1_0,refname=sb,location=Point[0,5000],size=Size[width=10000,height=5000],rotation=R90]",
                ft3.get(new Point(0, 5000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_0_1,refname=sb,location=Point[0,10000],size=Size[width=5000,height=10000],rotation=R0]",
                ft3.get(new Point(0, 10000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_1,refname=sb,location=Point[5000,10000],size=Size[width=5000,height=10000],rotation=R0]",
                ft3.get(new Point(5000, 10000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_0_2,refname=sb,location=Point[10000,10000],size=Size[width=5000,height=10000],rotation=R0]",
                ft3.get(new Point(10000, 10000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_1_1,refname=sb,location=Point[15000,10000],size=Size[width=5000,height=10000],rotation=R0]",
                ft3.get(new Point(15000, 10000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_0_5,refname=sb,location=Point[20000,10000],size=Size[width=5000,height=10000],rotation=R0]",
                ft3.get(new Point(20000, 10000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_1_3,refname=sb,location=Point[25000,10000],size=Size[width=5000,height=10000],rotation=R0]",
                ft3.get(new Point(25000, 10000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=saIns_1,refname=sa,location=Point[30000,10000],size=Size[width=10000,height=10000],rotation=R90]",
                ft3.get(new Point(30000, 10000)).toString());
    }

    @Test
    public void testAddInstances() throws DuplicateInstanceNameException {
        Cell T2 = getCell2();
        T2.flattenFloorplan(1);
        // The second hierarchy is flattened at level 1, and its FlattenInfo is kept in a local so
        // it can be handed to the reflection helper.
        Cell.FlattenInfo fInfo = T2.getFlattenInfo(1);

        Map<Point, LeafCellReference> ft = getLInstances(fInfo);

        // At level 1 this hierarchy mixes sa and sb placements with a and b ones in the same grid;
        // for example, saIns at x 10000 is followed by bIns_0_0 at x 20000 and aIns at x 30000.
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_0_0,refname=sb,location=Point[0,0],size=Size[width=10000,height=5000],rotation=R90]",
                ft.get(new Point(0, 0)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=saIns,refname=sa,location=Point[10000,0],size=Size[width=10000,height=10000],rotation=R0]",
                ft.get(new Point(10000, 0)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=bIns_0_0,refname=b,location=Point[20000,0],size=Size[width=10000,height=10000],rotation=R0]",
                ft.get(new Point(20000, 0)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=aIns,refname=a,location=Point[30000,0],size=Size[width=10000,height=20000],rotation=R90]",
                ft.get(new Point(30000, 0)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_1_0,refname=sb,location=Point[0,5000],size=Size[width=10000,height=5000],rotation=R90]",
                ft.get(new Point(0, 5000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=bIns,refname=b,location=Point[0,10000],size=Size[width=10000,height=10000],rotation=R0]",
                ft.get(new Point(0, 10000)).toString());
        // sbIns_1_0_0 and sbIns_1_0_1 sit 5000 apart at x 10000 and 15000, filling the 10000-wide
        // span between bIns, which ends at 10000, and bIns_1_0, which starts at 20000.
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_1_0_0,refname=sb,location=Point[10000,10000],size=Size[width=5000,height=10000],rotation=R0]",
                ft.get(new Point(10000, 10000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=sbIns_1_0_1,refname=sb,location=Point[15000,10000],size=Size[width=5000,height=10000],rotation=R0]",
                ft.get(new Point(15000, 10000)).toString());
        Assert.assertEquals(
                "LeafCellReference[name=bIns_1_0,refname=b,location=Point[20000,10000],size=Size[width=10000,height=10000],rotation=R0]",
                ft.get(new Point(20000, 10000)).toString());

    }
    
    private void setLeafCell(Cell cell, LeafCell leafCell) {
        try {
            Class<?> c = cell.getClass();
            Field f = c.getDeclaredField("leafcell");
            f.setAccessible(true);
            f.set(cell, leafCell);
        } catch (NoSuchFieldException x) {
            x.printStackTrace();
        } catch (IllegalArgumentException x) {
            x.printStackTrace();
        } catch (IllegalAccessException x) {
            x.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private Map<Point, LeafCellReference> getLInstances(Cell.FlattenInfo fInfo) {
        try {
            // Reads the lInstances field of the FlattenInfo through reflection, which gives the
            // tests the raw location-to-reference map without any accessor on that class.
            Class<?> c = fInfo.getClass();
            // getDeclaredField only sees fields declared by the runtime class itself, so the
            // lookup throws NoSuchFieldException if the field sits on a superclass.
            Field f = c.getDeclaredField("lInstances");
            // Lets get read the field even when its access modifier would otherwise make get throw
            // IllegalAccessException.
            f.setAccessible(true);
            // The cast is unchecked: a map with other key or value types is only noticed later,
            // when an entry is used.
            return (Map<Point, LeafCellReference>) f.get(fInfo);
        } catch (IllegalAccessException x) {
            x.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Every failure path ends here after printing the exception, so callers receive null, and
        // their first get call throws NullPointerException.
        return null;
    }
}
