/*
 * Carries six order strings (cpOrderId, proName, proDes, price, proId, cpExt) and converts them
 * two ways. One way is an Android Parcel: writeToParcel writes the fields and CREATOR reads them
 * back. The other is a JSON string: getPayInfo builds it and the String constructor parses it.
 * Price stays a string throughout, so no number checks happen here.
 */
package com.valtaren.libs.pay;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class RkPayInfo implements Parcelable {
	private String cpOrderId;
	private String proName;
	private String proDes;
	private String price;
	private String proId;
	private String cpExt;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cpOrderId);
		dest.writeString(proName);
		dest.writeString(proDes);
		dest.writeString(price);
		dest.writeString(proId);
		dest.writeString(cpExt);
		
	}

	public static final Parcelable.Creator<RkPayInfo> CREATOR = new Creator<RkPayInfo>() {

		@Override
		public RkPayInfo createFromParcel(Parcel source) {
			// Uses the no-argument constructor, then fills each field through its setter in the
			// same order writeToParcel wrote them.
			RkPayInfo mRkPayInfo = new RkPayInfo();
			mRkPayInfo.setCpOrderId(source.readString());
			mRkPayInfo.setProName(source.readString());
			mRkPayInfo.setProDes(source.readString());
			mRkPayInfo.setPrice(source.readString());
			mRkPayInfo.setProId(source.readString());
			mRkPayInfo.setCpExt(source.readString());
			return mRkPayInfo;
		}

		@Override
		public RkPayInfo[] newArray(int size) {
			return new RkPayInfo[size];
		}

	};

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getProDes() {
		return proDes;
	}

	public void setProDes(String proDes) {
		this.proDes = proDes;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getCpExt() {
		return cpExt;
	}

	public void setCpExt(String cpExt) {
		this.cpExt = cpExt;
	}

	public String getPayInfo() {
		// A null field is dropped by put, so the string-parsing constructor leaves it null.
		JSONObject js = new JSONObject();
		try {
			js.put("cpOrderId", cpOrderId);
			js.put("proName", proName);
			js.put("proDes", proDes);
			js.put("price", price);
			js.put("proId", proId);
			js.put("cpExt", cpExt);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If a put throws, the keys added before it are still returned.
		return js.toString();
	}
	public RkPayInfo(){}
	/**
	 * If paydata is not valid JSON, the exception is only printed and every field stays null.
	 */
	public RkPayInfo(String paydata) {
		try {
			JSONObject js = new JSONObject(paydata);

			// A missing key leaves only its own field null.
			cpOrderId = js.optString("cpOrderId", null);
			proName = js.optString("proName", null);
			proDes = js.optString("proDes", null);
			price = js.optString("price", null);
			proId = js.optString("proId", null);
			cpExt = js.optString("cpExt", null);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		// Zero marks that the Parcel carries no file descriptors.
		return 0;
	}

}
