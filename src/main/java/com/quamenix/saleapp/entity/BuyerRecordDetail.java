/*
 * Carries one buyer coupon with its shop details, filled by Gson or by setters, and moves between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must handle
 * the eleven string fields in the same order, since the parcel stores no field names; a new field
 * has to be added at the same position in both. CREATOR is what Android uses to rebuild instances
 * from a parcel.
 */
package com.quamenix.saleapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cash coupon of the buyer with its shop (Gson, mobile/recordDetailForBuyer.do and
 * mobile/allRecordsForBuyer.do); memberid is the owner, set when the coupon is cached offline.
 */
public class BuyerRecordDetail implements Parcelable {

	private String id;
	private String value;
	private String activitystartdate;
	private String activityenddate;
	private String code;
	private String giftinfo;
	private String shopname;
	private String shopaddress;
	private String shopinfo;
	private String shoptell;
	private String memberid;

	/**
	 * Public no-argument constructor lets Gson and callers create an empty instance whose fields
	 * stay null until set.
	 */
	public BuyerRecordDetail() {
	}

	/**
	 * Reads the strings in exactly the order writeToParcel writes them; a null written with
	 * writeString comes back as null, so unset fields survive the round trip.
	 */
	private BuyerRecordDetail(Parcel in) {
		id = in.readString();
		value = in.readString();
		activitystartdate = in.readString();
		activityenddate = in.readString();
		code = in.readString();
		giftinfo = in.readString();
		shopname = in.readString();
		shopaddress = in.readString();
		shopinfo = in.readString();
		shoptell = in.readString();
		memberid = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getActivitystartdate() {
		return activitystartdate;
	}

	public void setActivitystartdate(String activitystartdate) {
		this.activitystartdate = activitystartdate;
	}

	public String getActivityenddate() {
		return activityenddate;
	}

	public void setActivityenddate(String activityenddate) {
		this.activityenddate = activityenddate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getGiftinfo() {
		return giftinfo;
	}

	public void setGiftinfo(String giftinfo) {
		this.giftinfo = giftinfo;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getShopaddress() {
		return shopaddress;
	}

	public void setShopaddress(String shopaddress) {
		this.shopaddress = shopaddress;
	}

	public String getShopinfo() {
		return shopinfo;
	}

	public void setShopinfo(String shopinfo) {
		this.shopinfo = shopinfo;
	}

	public String getShoptell() {
		return shoptell;
	}

	public void setShoptell(String shoptell) {
		this.shoptell = shoptell;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	/**
	 * Zero because the parcel holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(value);
		dest.writeString(activitystartdate);
		dest.writeString(activityenddate);
		dest.writeString(code);
		dest.writeString(giftinfo);
		dest.writeString(shopname);
		dest.writeString(shopaddress);
		dest.writeString(shopinfo);
		dest.writeString(shoptell);
		dest.writeString(memberid);
	}

	/**
	 * newArray only allocates an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<BuyerRecordDetail> CREATOR = new Parcelable.Creator<BuyerRecordDetail>() {
		@Override
		public BuyerRecordDetail createFromParcel(Parcel in) {
			return new BuyerRecordDetail(in);
		}

		@Override
		public BuyerRecordDetail[] newArray(int size) {
			return new BuyerRecordDetail[size];
		}
	};
}
