/*
 * Holds one drawer row's data: a name, a drawable resource id, a badge text, and a flag that
 * DrawerAdapter checks to decide whether that text is shown.
 */
package net.lanviza.adapter;

public class DrawerModel {
    private String ItemName, count;
    private int imgResID;
    private Boolean badge;

    public DrawerModel(String itemName, int imgResID, String count, Boolean badge) {
        ItemName = itemName;
        this.imgResID = imgResID;
        this.count = count;
        this.badge = badge;
    }

    public String getItemName() {
        return ItemName;
    }

    public int getImgResID() {
        return imgResID;
    }

    public String getCount() {
        return count;
    }

    public Boolean getBadge() {
        return badge;
    }
}
