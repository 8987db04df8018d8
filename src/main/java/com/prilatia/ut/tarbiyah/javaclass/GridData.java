package com.prilatia.ut.tarbiyah.javaclass;

/**
 * One tile of a home screen: its icon, label and colour.
 */
public class GridData {
    private final int image;
    private final String name;
    private final int color;

    public GridData(int image, String name, int color) {
        this.image = image;
        this.name = name;
        this.color = color;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
