package com.dorlebex.sdk.api.structure;

/**
 * Plain holder for one item event. The time stamp is kept as a String, the position index defaults
 * to 0, and no setter validates its input.
 */
public class IsEventRecord {

    /**
     * AdvertiserId of this item, in case it had one.
     */
    private String mAdvertiserId;

    /**
     * Package name of this item, in case it had one.
     */
    private String mPackageName;

    /**
     * Event time stamp.
     */
    private String mTimeStamp;

    /**
     * Content type of this item.
     */
    private String mContentType;

    /**
     * Position index of this content item.
     */
    private int mPositionIndex;

    /**
     * Name of this content Item.
     */
    private String mName;

    /**
     * Widget type and style id of the view the item was clicked in.
     */
    private String mWidgetType;

    private String mStyleId;

    public String getAdvertiserId() {
        return mAdvertiserId;
    }

    public void setAdvertiserId(String mAdvertiserId) {
        this.mAdvertiserId = mAdvertiserId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String mItemType) {
        this.mContentType = mItemType;
    }

    public int getPositionIndex() {
        return mPositionIndex;
    }

    public void setPositionIndex(int positionIndex) {
        this.mPositionIndex = positionIndex;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getWidgetType() {
        return mWidgetType;
    }

    public void setWidgetType(String widgetType) {
        this.mWidgetType = widgetType;
    }

    public String getStyleId() {
        return mStyleId;
    }

    public void setStyleId(String styleId) {
        this.mStyleId = styleId;
    }
}
