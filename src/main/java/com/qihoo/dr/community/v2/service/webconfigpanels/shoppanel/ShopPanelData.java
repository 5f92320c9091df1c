/*
 * Holds the two lists the shop panel shows, grid cells and banners, both empty until set, and
 * offers static helpers that wrap parsed entries into those item types in input order.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel;

import java.util.ArrayList;
import java.util.List;

public class ShopPanelData {
    private List<ShopGridItem> cells = new ArrayList<>();
    private List<ShopBannerItem> banners = new ArrayList<>();

    public ShopPanelData() { }

    public List<ShopGridItem> getCells() {
        return cells;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setBanners(List<ShopBannerItem> banners) {
        this.banners = banners;
    }

    public void setCells(List<ShopGridItem> cells) {
        this.cells = cells;
    }

    public List<ShopBannerItem> getBanners() {
        return this.banners;
    }

    public static List<ShopBannerItem> wrapBanners(List<ShopBannerEntry> entries) {
        List<ShopBannerItem> items = new ArrayList<>();
        for (ShopBannerEntry itemEntry : entries) {
            items.add(new ShopBannerItem(itemEntry));
        }
        return items;
    }

    // Every third cell ends a row and gets no right border
    public static List<ShopGridItem> toGridItems(List<ShopGridEntry> gridEntries) {
        List<ShopGridItem> items = new ArrayList<>();
        int count = 0;
        for (ShopGridEntry itemEntry : gridEntries) {
            ShopGridItem item = new ShopGridItem(itemEntry);
            items.add(item);
            // count is 1-based, so with seven entries the third and sixth lose the border,
            // matching the three grid columns; the seventh starts a new row and keeps it.
            count++;
            if (count % 3 == 0) {
                item.setRightBorderVisible(false);
            }
        }

        return items;
    }
}
