/*
 * Holds one album's title and image address for the album grid.
 */
package com.elvitec.model;

public class Item {

    public String title;
    public String imageUrl;

    public Item(String title, String imageUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
    }
}
