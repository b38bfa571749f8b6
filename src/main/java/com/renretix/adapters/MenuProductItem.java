/*
 * Holds one menu product whose name, two prices, description and availability are fixed at
 * construction, while the image string and an assignment tag stay open to change. Both prices go
 * through one shared DecimalFormat, and several getter pairs read the same field under two names,
 * such as getPrice and getFormattedPrice or getSection and getImageUrl.
 */
package com.renretix.adapters;

import java.text.DecimalFormat;

public class MenuProductItem implements Validatable {
    private Long id;
    private final String name;
    private final double price;
    private final double originalPrice;
    private final String description;
    private final boolean available;

    private String imageUrl;
    /**
     * Default tag until setAssignment or setPosition replaces it; getBackgroundPosition reads the
     * same value.
     */
    private String assignment = "no_assigned";
    private DecimalFormat priceFormat;

    public MenuProductItem(Long id, String name, double price, double originalPrice, String description, boolean available, String imageUrl) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.originalPrice = originalPrice;
        this.description = description;
        this.available = available;
        this.imageUrl = imageUrl;

        // Pattern #.# keeps at most one fraction digit and drops a trailing zero: 12.0 gives "12",
        // 4.5 gives "4.5" and 9.99 rounds to "10".
        this.priceFormat = new DecimalFormat("#.#");
    }

    @Override
    public boolean isValid() {
        // Fixed to false, so every product fails a Validatable check, unlike ListAdapterHost.
        return false;
    }

    public String getName() {
        return name;
    }

    public String getFormattedPrice() {
        return priceFormat.format(price);
    }

    public String getDescription() {
        return description;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFormattedOriginalPrice() {
        return priceFormat.format(originalPrice);
    }

    @Override
    public String toString() {
        // Joins the name with the raw double rather than the formatted price, e.g. "Soup 12.0".
        return name + " " + price;
    }

    public void setAssignment(String assignment) {
        this.assignment = assignment;
    }

    public String getAssignment() {
        return assignment;
    }

    public Long getId() {
        return id;
    }

    // The menu passes the discounted price as originalPrice (0 for none), whether the product has
    // options as available and the section name as imageUrl.
    public String getPrice() {
        return getFormattedPrice();
    }

    public String getDiscountPrice() {
        return getFormattedOriginalPrice();
    }

    public boolean hasCheckIcon() {
        return available;
    }

    public String getSection() {
        return imageUrl;
    }

    public String getBackgroundPosition() {
        return assignment;
    }

    public void setPosition(String position) {
        setAssignment(position);
    }
}
