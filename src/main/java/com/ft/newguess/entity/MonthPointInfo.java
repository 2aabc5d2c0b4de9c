/*
 * Holds one month's coin record: a time string, the income and pay totals as ints, and the
 * UsedPointInfo entries behind them. It has no logic. The setters store the references they are
 * given, and the four-argument constructor takes income and pay before the list, in a different
 * order from the fields.
 */
package com.ft.newguess.entity;

import java.util.ArrayList;

/**
 * 某一个月钱币消耗的实体类
 * @param String time; 时间
 * @param ArrayList usedPointInfos 钱币消耗产生的具体信息
 * @param int income 某一个月的总的获得数
 * @param int pay 某一个月总共的花费
 */
public class MonthPointInfo {
	private String time;
	private ArrayList<UsedPointInfo> usedPointInfos;
	private int income;
	private int pay;
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public ArrayList<UsedPointInfo> getUsedPointInfos() {
		return usedPointInfos;
	}
	public void setUsedPointInfos(ArrayList<UsedPointInfo> usedPointInfos) {
		this.usedPointInfos = usedPointInfos;
	}
	public int getIncome() {
		return income;
	}
	public void setIncome(int income) {
		this.income = income;
	}
	public int getPay() {
		return pay;
	}
	public void setPay(int pay) {
		this.pay = pay;
	}
	public MonthPointInfo() {
		super();
	}
	public MonthPointInfo(String time, int income, int pay,
			ArrayList<UsedPointInfo> usedPointInfos) {
		super();
		this.time = time;
		this.income = income;
		this.pay = pay;
		this.usedPointInfos = usedPointInfos;
	}	
}
