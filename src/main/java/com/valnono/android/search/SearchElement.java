/*
 * One block of a content base, split into its five tab-separated items (item3 is the section
 * number, item4 the heading, item5 the HTML body), together with its block number. It is
 * Parcelable because a list of hits travels in an intent from ActivityViewTOC to
 * ActivityViewElementList.
 */
package com.valnono.android.search;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchElement implements Parcelable {

	String item1;
	String item2;
	String item3;
	String item4;
	String item5;
	int blockNum;

	public SearchElement() {
	}

	public SearchElement(String item1, String item2, String item3, String item4, String item5, int blockNum) {
		this.item1 = item1;
		this.item2 = item2;
		this.item3 = item3;
		this.item4 = item4;
		this.item5 = item5;
		this.blockNum = blockNum;
	}

	public String getItem1() {
		return item1;
	}

	public void setItem1(String item1) {
		this.item1 = item1;
	}

	public String getItem2() {
		return item2;
	}

	public void setItem2(String item2) {
		this.item2 = item2;
	}

	public String getItem3() {
		return item3;
	}

	public void setItem3(String item3) {
		this.item3 = item3;
	}

	public String getItem4() {
		return item4;
	}

	public void setItem4(String item4) {
		this.item4 = item4;
	}

	public String getItem5() {
		return item5;
	}

	public void setItem5(String item5) {
		this.item5 = item5;
	}

	public int getBlockNum() {
		return blockNum;
	}

	public void setBlockNum(int blockNum) {
		this.blockNum = blockNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(item1);
		dest.writeString(item2);
		dest.writeString(item3);
		dest.writeString(item4);
		dest.writeString(item5);
		dest.writeInt(blockNum);
	}

	public static final Parcelable.Creator<SearchElement> CREATOR = new Parcelable.Creator<SearchElement>() {
		@Override
		public SearchElement createFromParcel(Parcel in) {
			return new SearchElement(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
		}

		@Override
		public SearchElement[] newArray(int size) {
			return new SearchElement[size];
		}
	};
}
