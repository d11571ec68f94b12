/*
 * Plain mutable holder for one module tile. Each field starts null until its setter runs, so
 * callers reading a tile before it is filled must allow for null.
 */
package models;

/** A dashboard module's tile: its icon, label and label colour. */
public class ModuleInfo {
    /**
     * Boxed Integer, not int, so an unset icon reads as null rather than 0.
     */
    private Integer icon;
    private String name;
    private String color;

    public Integer getIcon() {
        return icon;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
