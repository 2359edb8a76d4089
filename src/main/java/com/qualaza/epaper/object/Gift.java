/*
 * A serializable record of a gift's name, image url, price and count, with plain accessors.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 礼物 (a gift of the live room's gift list: its picture, name and price).
 */
public class Gift implements Serializable {

    private static final long serialVersionUID = 941758742965138412L;

    private String name;
    private String imageUrl;
    /**
     * Price and count are ints with no range check, so negative values are stored as given, and a
     * caller that multiplies them must guard against int overflow.
     */
    private int price;
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
