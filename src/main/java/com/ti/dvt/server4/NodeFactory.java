/*
 * Builds the content objects for the ROV tree and grid: module and package nodes with preset icons
 * and colors, tabs, and text or drop-down properties shown in red when an error string is given.
 * It also sorts node and property arrays in place by display name, ignoring case. The two
 * comparators are inner classes, so the sort helpers first create a NodeFactory instance to hold
 * them.
 */
package com.ti.dvt.server4;

import com.ti.dvt.ui.internal.ComboCellEditor;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class NodeFactory {

    /**
     * Created once when the class loads and shared by every node built here, so loading this class
     * needs the plugin's Activator to be available.
     */
    private static Image pkgIcon = Activator.getImageDescriptor("icons/views/package.gif").createImage();
    private static Image pkgsIcon = Activator.getImageDescriptor("icons/views/packages.gif").createImage();
    private static Image modIcon = Activator.getImageDescriptor("icons/views/mod-blue.gif").createImage();

    public static RGB folderColor = new RGB(128, 64, 0); // brown
    public static RGB unitColor = new RGB(0, 127, 102); // green
    public static RGB red = new RGB(255, 0, 0); // red

    /**
     * Module nodes use the same icon for both icon slots and take the unit color.
     */
    public static ContentNode createModule(String modName, String fullName) {
        ContentNode cn = new ContentNode();
        cn.setDisplayName(modName);
        cn.setFullName(fullName);
        cn.setIcon(modIcon);
        cn.setNIcon(modIcon);
        cn.setForegroundColor(NodeFactory.unitColor);

        // Modules start with an empty child list
        cn.setChildren(new ContentNode[0]);

        return cn;
    }

    public static ContentTab createTab(String name, String type) {
        ContentTab t = new ContentTab();
        t.setDisplayName(name);
        t.setViewType(type);

        return t;
    }

    /**
     * A package with subpackages gets the multi-package icon and the folder color; a leaf package
     * gets the single-package icon and the unit color.
     */
    public static ContentNode createPackage(String name, String fullName, boolean hasSubpackages) {
        ContentNode cn = new ContentNode();
        cn.setDisplayName(name);
        cn.setFullName(fullName);

        if (hasSubpackages) {
            cn.setIcon(pkgsIcon);
            cn.setNIcon(pkgsIcon);
            cn.setForegroundColor(NodeFactory.folderColor);
        } else {
            cn.setIcon(pkgIcon);
            cn.setNIcon(pkgIcon);
            cn.setForegroundColor(NodeFactory.unitColor);
        }

        return cn;
    }

    public static ContentNode createNode(String name) {
        ContentNode cn = new ContentNode();
        cn.setDisplayName(name);
        cn.setPropertyName(name);
        return cn;
    }

    /**
     * error must be non-null because equals is called on it. An empty string means no error; any
     * other text turns the cell background red and becomes its tooltip.
     */
    public static ContentProperty createProperty(String viewName, String name, String value, String error) {
        ContentProperty cprop = new ContentProperty(viewName);
        cprop.setDisplayName(name);
        cprop.setPropertyName(name);
        cprop.setAlignment(SWT.LEFT);
        cprop.setType(String.class);
        cprop.setValue(value);

        if (!error.equals("")) {
            // Show error using background
            cprop.setBackgroundColor(red);
            cprop.setToolTip(error);
        }

        return cprop;
    }

    public static ContentProperty createDropDown(String viewName, String name, String[] values, String error) {
        // Built as a plain property with an empty value so it shares the error highlighting, and
        // then the value is replaced. values must be non-null. For example, {"A"} shows "A", and
        // {"A","B"} shows "..." while both items stay in the combo list.
        ContentProperty cprop = createProperty(viewName, name, "", error);
        cprop.setEditorType(ComboCellEditor.class);

        // Show the single value, or "..." when there are several
        if (values.length == 0) {
            cprop.setValue("");
        } else if (values.length == 1) {
            cprop.setValue(values[0]);
        } else {
            cprop.setValue("...");
        }

        cprop.setItems(values);

        return cprop;
    }

    public static ContentProperty[] sortProperties(ContentProperty[] props) {
        // Sorting changes the passed array and returns that same array. Because the comparison
        // ignores case, "apple" sorts before "Banana".
        NodeFactory nf = new NodeFactory();
        Arrays.sort(props, nf.new PropertyCompare());
        return props;
    }

    public static ContentNode[] sortNodes(ContentNode[] nodes) {
        NodeFactory nf = new NodeFactory();
        Arrays.sort(nodes, nf.new NodeCompare());
        return nodes;
    }

    // Properties
    public class PropertyCompare implements Comparator<ContentProperty> {
        @Override
        public int compare(ContentProperty x, ContentProperty y) {
            String xName = x.getDisplayName();
            String yName = y.getDisplayName();

            return xName.compareToIgnoreCase(yName);
        }
    }

    // Nodes
    public class NodeCompare implements Comparator<ContentNode> {
        @Override
        public int compare(ContentNode x, ContentNode y) {
            String xName = x.getDisplayName();
            String yName = y.getDisplayName();

            return xName.compareToIgnoreCase(yName);
        }
    }

}
