package com.quamenix.saleapp.entity;

import java.util.ArrayList;

/**
 * The start-up data shared by the screens: the search history, the categories, areas and
 * business shops of the XML lists, and the shops of the home list.
 */
public class FileMessage {

	private static FileMessage instance;

	private ArrayList<String> history;
	private ArrayList<Category> category;
	private ArrayList<Area> areas;
	private ArrayList<Business> busi;
	private ArrayList<Shop> shops;

	private FileMessage() {
	}

	public static synchronized FileMessage getInstance() {
		if (instance == null) {
			instance = new FileMessage();
		}
		return instance;
	}

	public ArrayList<String> getHistory() {
		return history;
	}

	public void setHistory(ArrayList<String> history) {
		this.history = history;
	}

	public ArrayList<Category> getCategory() {
		return category;
	}

	public void setCate(ArrayList<Category> category) {
		this.category = category;
	}

	public ArrayList<Area> getAreas() {
		return areas;
	}

	public void setAreas(ArrayList<Area> areas) {
		this.areas = areas;
	}

	public ArrayList<Business> getBusi() {
		return busi;
	}

	public void setBusiness(ArrayList<Business> busi) {
		this.busi = busi;
	}

	public ArrayList<Shop> getShops() {
		return shops;
	}

	public void setShops(ArrayList<Shop> shops) {
		this.shops = shops;
	}
}
