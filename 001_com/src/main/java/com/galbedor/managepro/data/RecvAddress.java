/*
 * Holds one delivery address, made of area, lou, door and part pieces, together with a default
 * marker and the receiver's name and phone, and lets Android pass it between components as a
 * Parcelable. writeToParcel writes the eleven fields in a fixed order, and CREATOR reads them back
 * in that same order into a new object through the setters. getAddress joins the location pieces
 * into one display string.
 */
package com.galbedor.managepro.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RecvAddress implements Parcelable {
	private int id;
	private int areaId;
	private String areaName;
	private int louId;
	private String louName;
	private int doorId;
	private String doorName;
	private String partName;
	private int isDefault;
	private String recvName,recvtel;

	public int getId() {
		return id+0;
	}

	public RecvAddress(){}

	/**
	 * The read sequence must match writeToParcel field by field, both in order and in int or
	 * string type; adding, removing or reordering a field in one without the other shifts every
	 * later value.
	 */
	public static final  Parcelable.Creator<RecvAddress>	CREATOR=new Creator<RecvAddress>(){
		@Override
		public RecvAddress createFromParcel(Parcel parcel) {
			RecvAddress address=new RecvAddress();
			address.setId(parcel.readInt());			
			address.setAreaId(parcel.readInt());
			address.setAreaName(parcel.readString());
			address.setLouId(parcel.readInt());
			address.setLouName(parcel.readString());
			address.setDoorId(parcel.readInt());
			address.setDoorName(parcel.readString());
			address.setPartName(parcel.readString());
			address.setIsDefault(parcel.readInt());
			address.setRecvName(parcel.readString());
			address.setRecvtel(parcel.readString());
			
			return address;
		}

		@Override
		public RecvAddress[] newArray(int i) {
			return new RecvAddress[i];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(id);
		parcel.writeInt(areaId);
		parcel.writeString(areaName);
		parcel.writeInt(louId);
		parcel.writeString(louName);
		parcel.writeInt(doorId);
		parcel.writeString(doorName);
		parcel.writeString(partName);
		parcel.writeInt(isDefault);
		parcel.writeString(recvName);
		parcel.writeString(recvtel);
		
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getLouId() {
		return louId;
	}

	public void setLouId(int louId) {
		this.louId = louId;
	}

	public String getLouName() {
		return louName;
	}

	public void setLouName(String louName) {
		this.louName = louName;
	}

	public int getDoorId() {
		return doorId;
	}

	public void setDoorId(int doorId) {
		this.doorId = doorId;
	}

	public String getDoorName() {
		return doorName;
	}

	public void setDoorName(String doorName) {
		this.doorName = doorName;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public String getRecvName() {
		return recvName;
	}

	public void setRecvName(String recvName) {
		this.recvName = recvName;
	}

	public String getRecvtel() {
		return recvtel;
	}

	public void setRecvtel(String recvtel) {
		this.recvtel = recvtel;
	}

	/**
	 * Joins areaName, louName, the part and doorName with no separators. partName has length()
	 * called on it, so it must not be null. An empty part adds nothing, and a non-empty one gets
	 * the 单元 suffix: A, B, 2, 301 gives AB2单元301, and with an empty part the result is AB301.
	 */
	public String getAddress(){
		String s="";
		s+=areaName;
		s+=louName;
		s+=(partName.length()>0?partName+"单元":"");
		s+=doorName;		
		return s;
	}

}
