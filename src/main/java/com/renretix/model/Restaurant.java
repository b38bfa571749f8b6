/*
 * Models a restaurant in two layers: fields filled straight from JSON by RestaurantParser,
 * package-private and some also with setters, and client-side state such as favorite, selected,
 * priority, sortScore, subtitle and the delivery and pick-up texts, which start at defaults and
 * change only through setters. Several getters are aliases over the same fields, so one field may
 * be read under more than one name. Natural ordering is ascending sortScore, and deliveryMode is
 * derived from the delivery type only when setDeliveryType is called.
 */
package com.renretix.model;

import com.renretix.services.restaurants.ValidateCoordinatesResult2;

import java.io.Serializable;
import java.util.ArrayList;

public class Restaurant implements Serializable, Comparable<Object> { 

	@Override
	public int compareTo(Object another) {
		// The cast means only Restaurants can be compared; anything else throws
		// ClassCastException.
		return compareSortScore((Restaurant) another);
	}

	Long id;
	String name;
	Double longitude;
	Double latitude;
	boolean favoriteByUser;
	String topCategories;
	String allCategories;
	/**
	 * Null unless the JSON held a "paymentMethods" array; setPaymentMethods replaces the whole
	 * list.
	 */
	ArrayList<PaymentMethod> paymentMethods;
	ArrayList<Shipping> shippingAmountRanges;
	Double commission;
	String areas;
	String description;
	String link;
	Double maxShippingAmount;
	Double minDeliveryAmount;
	/**
	 * Nullable: it stays null when the JSON had no "discount" key, which hasDiscount checks before
	 * comparing.
	 */
	Integer discount; 
	String rating;
	/**
	 * Boxed, so an absent key leaves it null; callers of getShippingAmountIsPercentage and
	 * isShippingPercentage may get null.
	 */
	Boolean shippingAmountIsPercentage;
	String logo;
	String phone;
	String deliveryTime;
	int deliveryTimeMaxMinutes;
	/**
	 * Primitive, so a missing "opened" key reads as 0, as does a missing deliveryTimeMaxMinutes
	 * above.
	 */
	int opened;
	Double shippingAmount;
	String nextHour;
	int validReviewsCount;
	/**
	 * Null unless "schedules" was a JSON array; its elements are RestaurantSchedule objects that
	 * sort by day.
	 */
	ArrayList<RestaurantSchedule> schedules;
	boolean acceptsPreOrder; 
	boolean mandatoryPaymentAmount;
	String deliveryType;
	boolean delivers;
	double firstOrderDiscount;
	
	/**
	 * Stays NONE after parsing, because RestaurantParser writes deliveryType directly and does not
	 * call setDeliveryType.
	 */
	public DeliveryMode deliveryMode = DeliveryMode.NONE;
	
	public enum DeliveryMode {DELIVERY, PICK_UP, ALL, NONE};
	
	private ValidateCoordinatesResult2 serviceInfo;
	
	private boolean favorite = false;
	private String subtitle = "";
	private String deliveryInfo = "";
	private String pickupInfo = "";
	
	private double sortScore = 0.f; 
	
	private boolean selected = false;
	
	private double priority  = -1.f;

	private boolean topRated = false;

	private ArrayList<MenuSection> notices = new ArrayList<MenuSection>();
	
	private ArrayList<Review> reviews = new ArrayList<Review>();
	
	public double getFirstOrderDiscount() {
		return firstOrderDiscount;
	}
	
	public void setFirstOrderDiscount(double value) {
		firstOrderDiscount = value;
	}
	
	public ArrayList<Shipping> getShippingAmountRanges() {
		return shippingAmountRanges;
	}
	
	public ArrayList<PaymentMethod> getPaymentMethods() {
		return paymentMethods;
	}
	
	public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
		this.paymentMethods = paymentMethods;
	}
	
	public String[] getAreaList() {
		// Splits the raw comma-separated text, so "a,b" gives two entries; a null areas gives null
		// rather than an empty array.
		return (areas == null) ? null : areas.split(",");
	}
	
	public void setAreas(String ranges) {
		this.areas = ranges;
	}
	
	/**
	 * Non-empty text is returned as stored, so a JSON number 4.5 comes back as "4.5"; an empty
	 * string, like null, gives "0".
	 */
	public String getRating() {
		// Gives "0" when rating is null, as happens for a missing or JSON-null
		// "rating".
		return (rating != null && rating.length() > 0) ? rating : "0";
	}
	
	public String getDescription() { 
		// Rewrites the stored description on every call, turning both <br /> spellings into
		// newlines and removing </b>; description must be non-null here.
		description = description.replace("<br />", "\n");
		description = description.replace("<br/>", "\n");
		description = description.replace("</b>", "");
		return description; 
	}
	public Long getId() {
		return id;
	}
	public String getLogo() {
		return logo;
	}
	public Double getMinDeliveryAmount() {
		return minDeliveryAmount;
	}
	
	public void setMinDeliveryAmount(Double minDeliveryAmount) {
		this.minDeliveryAmount = minDeliveryAmount;
	}	

	public String getName() {
		return name;
	}
	public int getOpened() {
		return opened;
	}
	public void setOpened(int value) {
		opened = value;
	}	
	public ArrayList<RestaurantSchedule> getSchedules() {
		return schedules;
	}
	
	public void setSchedules(ArrayList<RestaurantSchedule> schedules) {
		this.schedules = schedules;
	}

	public Double getShippingAmount() {
		return shippingAmount;
	}
	
	public void setShippingAmount(Double shippingAmount) {
		this.shippingAmount = shippingAmount;
	}
	
	public Boolean getShippingAmountIsPercentage() {
		return shippingAmountIsPercentage;
	}
	
	public String getTopCategories() {
		return topCategories;
	}
	public String[] getTopCategoryList() {
		// With no categories this splits an empty string, giving a one-element array holding ""
		// rather than null, unlike getAreaList.
		return (topCategories == null) ? "".split(",") : topCategories.split(",");
	}
	
	public Integer getDiscount() {
		return discount;
	}
	
	public void setDiscount(Integer discount) {
		this.discount = discount;
	}

	public int getValidReviewsCount() {
		return validReviewsCount;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	@Override
	public String toString() {
		return name;
	}
	
	public boolean hasDeliveryTime() {
		return deliveryTime != null && !deliveryTime.trim().isEmpty();
	}

	public boolean hasDiscount() {
		// Zero or a negative discount counts as none.
		return discount != null && discount > 0;
	}

	public boolean hasShippingAmount() {
		// A shipping amount of 0 or less, or none at all, counts as no shipping charge;
		// hasMinDeliveryAmount below applies the same rule to the minimum.
		return shippingAmount != null && shippingAmount > 0.f;
	}

	public boolean hasMinDeliveryAmount() {
		return minDeliveryAmount != null && minDeliveryAmount > 0.f;
	}
	
	public Double getCommission() {
		return commission;
	}

	public void setCommission(
		Double commission) {
		this.commission = commission;
	}

	public ValidateCoordinatesResult2 getServiceInfo() {
		return serviceInfo;
	}
	
	public void setServiceInfo(ValidateCoordinatesResult2 serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	public boolean isFavoriteByUser() {
		return favoriteByUser;
	}

	public void setFavoriteByUser(boolean favoriteByUser) {
		this.favoriteByUser = favoriteByUser;
	}

	public boolean isDelivers() {
		return delivers;
	}


	public String getLink() {
		return link;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	public double getSortScore() {
		return sortScore;
	}
	
	public void setSortScore(double score) {
		this.sortScore = score;
	}
	
    public int compareSortScore(Restaurant another) {
        // Orders by ascending sortScore and returns 0 for equal scores, so a sort puts the lowest
        // score first.
        return (this.getSortScore() > another.getSortScore()) ? 1 : ((this.getSortScore() < another.getSortScore()) ? -1 : 0);
    }

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean state) { 
		selected = state;
	} 
	
	public String getAllCategories() {
		return allCategories;
	}

	public String getNextHour() {
		return nextHour;
	}
	
	public void setNextHour(String nextHour) {
		this.nextHour = nextHour;
	}	
	
	public Double getLongitude() {
		return longitude;
	}

	public Double getLatitude() {
		return latitude;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Double getMaxShippingAmount() {
		return maxShippingAmount;
	}

	public boolean isMandatoryPaymentAmount() {
		return mandatoryPaymentAmount;
	}

	public double getPriority() {
		return priority;
	}

	public void setPriority(double newVal) {
		priority = newVal;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isAcceptsPreOrder() {
		return acceptsPreOrder;
	}
	
	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String type) {
		// Matching ignores case, so "pick_up" maps to PICK_UP; any unrecognised text falls back to
		// DELIVERY, never NONE, while the raw text is kept as given.
		if (type.equalsIgnoreCase("DELIVERY")) deliveryMode = DeliveryMode.DELIVERY;
		else if (type.equalsIgnoreCase("PICK_UP")) deliveryMode = DeliveryMode.PICK_UP;
		else if (type.equalsIgnoreCase("ALL")) deliveryMode = DeliveryMode.ALL;
		else deliveryMode = DeliveryMode.DELIVERY;
		
		deliveryType = type; 
	}

	public int getDeliveryTimeMaxMinutes() {
		return deliveryTimeMaxMinutes;
	}

	public void setDeliveryTimeMaxMinutes(int minutes) {
		deliveryTimeMaxMinutes = minutes;
	}

	public String getDeliveryInfo() {
		return deliveryInfo;
	}

	public void setDeliveryInfo(String deliveryInfo) {
		this.deliveryInfo = deliveryInfo;
	}

	public String getPickupInfo() {
		return pickupInfo;
	}

	public void setPickupInfo(String pickupInfo) {
		this.pickupInfo = pickupInfo;
	}

	public String getSubtitle() {
		return subtitle;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	} 

	public boolean isTopRated() {
		return topRated;
	}
	
	public void setTopRated(boolean rating) {
		this.topRated = rating;
	}

	// Shipping, minimum and coverage for the chosen address (set from the coordinates check).
	public ValidateCoordinatesResult2 getAddressShipping() {
		return serviceInfo;
	}
	/**
	 * Alias of setMinDeliveryAmount: writes the same minDeliveryAmount field.
	 */
	public void setMinimumAmount(Double minimumAmount) {
		this.minDeliveryAmount = minimumAmount;
	}
	/**
	 * Same list as getShippingAmountRanges; null when the JSON had none or the value was not an
	 * array.
	 */
	public ArrayList<Shipping> getShippings() {
		return shippingAmountRanges;
	}
	public Boolean isShippingPercentage() {
		return shippingAmountIsPercentage;
	}
	public boolean deliversToLocation() {
		return delivers;
	}
	public boolean hasPreOrder() {
		return acceptsPreOrder;
	}
	/**
	 * Reports mandatoryPaymentAmount under another name, as getGeneralDiscount does for
	 * firstOrderDiscount and getOpeningHours for deliveryTime.
	 */
	public boolean hasCashChange() {
		return mandatoryPaymentAmount;
	}
	public double getGeneralDiscount() {
		return firstOrderDiscount;
	}
	public String getOpeningHours() {
		return deliveryTime;
	}
	// The cart marks a pick-up order as favorite and keeps the chosen time's date as pickupInfo
	// ("" for as soon as possible).
	public boolean isPickup() {
		return favorite;
	}
	/**
	 * getDiscountDate below returns the same pickupInfo text, so both read "" until setPickupInfo
	 * is called.
	 */
	public String getDeliveryDate() {
		return pickupInfo;
	}
	public String getDiscountDate() {
		return pickupInfo;
	}
}
