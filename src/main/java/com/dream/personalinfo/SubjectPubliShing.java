/*
 * Holds one int per school subject, filled in from the matching mPub fields of an rbUser or
 * through the setters, and is Serializable so the whole set can be passed as one object. The ten
 * public String fields are set by neither constructor, so they stay null until assigned elsewhere.
 */
package com.dream.personalinfo;

import com.dream.personalinfo.netapi.rbUser;

import java.io.Serializable;

public class SubjectPubliShing implements Serializable {

	/**
	 * Changing this value makes copies serialized with the old value fail to deserialize into this
	 * class.
	 */
	private static final long serialVersionUID = 0x02L;
	private int chinesePub;
	private int mathPub;
	private int englishPub;
	private int physicsPub;
	private int chemistryPub;
	private int geographyPub;
	private int historyPub;
	private int polityPub;
	private int biologyPub;
	private int sciencePub;

	public int getSciencePub() {
		return sciencePub;
	}

	public void setSciencePub(int sciencePub) {
		this.sciencePub = sciencePub;
	}

	/**
	 * Text for each subject, kept apart from the int values; nothing in this class derives one
	 * from the other.
	 */
	public String chiStr;
	public String mathStr;
	public String engStr;
	public String phyStr;
	public String chemiStr;
	public String geoStr;
	public String hisStr;
	public String poliStr;
	public String bioStr;
	public String scienStr;

	public SubjectPubliShing() {

	}

	/**
	 * Copies all ten subject values from user, which must not be null; chemistry comes from
	 * mPubChy and science from mPubSci.
	 */
	public SubjectPubliShing(rbUser user) {
		setChinesePub(user.mPubChi);
		setMathPub(user.mPubMat);
		setEnglishPub(user.mPubEng);
		setPhysicsPub(user.mPubPhy);
		setChemistryPub(user.mPubChy);
		setBiologyPub(user.mPubBio);
		setHistoryPub(user.mPubHis);
		setPolityPub(user.mPubPol);
		setGeographyPub(user.mPubGeo);
		setSciencePub(user.mPubSci);
	}

	public int getChinesePub() {
		return chinesePub;
	}

	public int getMathPub() {
		return mathPub;
	}

	public int getEnglishPub() {
		return englishPub;
	}

	public int getPhysicsPub() {
		return physicsPub;
	}

	public int getChemistryPub() {
		return chemistryPub;
	}

	public int getGeographyPub() {
		return geographyPub;
	}

	public int getHistoryPub() {
		return historyPub;
	}

	public int getPolityPub() {
		return polityPub;
	}

	public int getBiologyPub() {
		return biologyPub;
	}

	public void setChinesePub(int chipub) {
		chinesePub = chipub;
	}

	public void setMathPub(int mathpub) {
		mathPub = mathpub;
	}

	public void setEnglishPub(int engpub) {
		englishPub = engpub;
	}

	public void setPhysicsPub(int phypub) {
		physicsPub = phypub;
	}

	public void setChemistryPub(int chepub) {
		chemistryPub = chepub;
	}

	public void setGeographyPub(int geopub) {
		geographyPub = geopub;
	}

	public void setHistoryPub(int hispub) {
		historyPub = hispub;
	}

	public void setPolityPub(int polipub) {
		polityPub = polipub;
	}

	public void setBiologyPub(int biopub) {
		biologyPub = biopub;
	}

}
