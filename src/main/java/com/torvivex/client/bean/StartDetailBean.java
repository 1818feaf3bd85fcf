/*
 * Holds one detail record as sixteen string fields, from id and constell through updatelevel, each
 * with a getter and setter and no parsing or checks. toString writes every field in declaration
 * order as a quoted value under its field name.
 */
package com.torvivex.client.bean;

/**
 * 星座运势详情返回数据列表
 */
public class StartDetailBean {

	/**
	 * Every field starts as null, so a record built without setters prints "null" for each key.
	 */
	private String id;
	private String constell;
	/**
	 * The field keeps its snake-case name, which toString prints as the key, while its accessors
	 * are getDayOfInfo and setDayOfInfo.
	 */
	private String day_of_info;
	private String zonghe;
	private String aiqing;
	private String gongzuo;
	private String licai;
	private String jiankang;
	private String shangtan;
	private String yanse;
	private String shuzi;
	private String supei;
	private String lotconts;
	private String zuozhe;
	private String youxiao;
	private String updatelevel;
	
	@Override
	public String toString() {
		return "{" +
 				"\"id\":\"" +id + "\"" +
 				",\"constell\":\"" +constell + "\"" +
 				",\"day_of_info\":\"" +day_of_info + "\"" +
 				",\"zonghe\":\"" +zonghe + "\"" +
 				",\"aiqing\":\"" +aiqing + "\"" +
 				",\"gongzuo\":\"" +gongzuo + "\"" +
 				",\"licai\":\"" +licai + "\"" +
 				",\"jiankang\":\"" +jiankang + "\"" +
 				",\"shangtan\":\"" +shangtan + "\"" +
 				",\"yanse\":\"" +yanse + "\"" +
 				",\"shuzi\":\"" +shuzi + "\"" +
 				",\"supei\":\"" +supei + "\"" +
 				",\"lotconts\":\"" +lotconts + "\"" +
 				",\"zuozhe\":\"" +zuozhe + "\"" +
 				",\"youxiao\":\"" +youxiao + "\"" +
 				",\"updatelevel\":\"" +updatelevel + "\"" +
 				"}";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getConstell() {
		return constell;
	}

	public void setConstell(String constell) {
		this.constell = constell;
	}

	public String getDayOfInfo() {
		return day_of_info;
	}

	public void setDayOfInfo(String day_of_info) {
		this.day_of_info = day_of_info;
	}

	/**
	 * Accessor names capitalise parts of the field names: zonghe becomes getZongHe and lotconts
	 * becomes getLotConts. Code that matches by accessor name and code that reads the toString
	 * keys therefore see different spellings.
	 */
	public String getZongHe() {
		return zonghe;
	}

	public void setZongHe(String zonghe) {
		this.zonghe = zonghe;
	}

	public String getAiQing() {
		return aiqing;
	}

	public void setAiQing(String aiqing) {
		this.aiqing = aiqing;
	}

	public String getGongZuo() {
		return gongzuo;
	}

	public void setGongZuo(String gongzuo) {
		this.gongzuo = gongzuo;
	}

	public String getLiCai() {
		return licai;
	}

	public void setLiCai(String licai) {
		this.licai = licai;
	}

	public String getJianKang() {
		return jiankang;
	}

	public void setJianKang(String jiankang) {
		this.jiankang = jiankang;
	}

	public String getShangTan() {
		return shangtan;
	}

	public void setShangTan(String shangtan) {
		this.shangtan = shangtan;
	}

	public String getYanSe() {
		return yanse;
	}

	public void setYanSe(String yanse) {
		this.yanse = yanse;
	}

	public String getShuZi() {
		return shuzi;
	}

	public void setShuZi(String shuzi) {
		this.shuzi = shuzi;
	}

	public String getSuPei() {
		return supei;
	}

	public void setSuPei(String supei) {
		this.supei = supei;
	}

	public String getLotConts() {
		return lotconts;
	}

	public void setLotConts(String lotconts) {
		this.lotconts = lotconts;
	}

	public String getZuoZhe() {
		return zuozhe;
	}

	public void setZuoZhe(String zuozhe) {
		this.zuozhe = zuozhe;
	}

	public String getYouXiao() {
		return youxiao;
	}

	public void setYouXiao(String youxiao) {
		this.youxiao = youxiao;
	}

	/**
	 * updatelevel follows the same pattern: the key stays lowercase while the accessors are
	 * getUpdateLevel and setUpdateLevel.
	 */
	public String getUpdateLevel() {
		return updatelevel;
	}

	public void setUpdateLevel(String updatelevel) {
		this.updatelevel = updatelevel;
	}
}
