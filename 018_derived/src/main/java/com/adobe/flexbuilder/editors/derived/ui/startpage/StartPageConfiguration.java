/*
 * Holds the start-page content grouped by category, plus an XML version string. Each category list
 * is created on its first add, so its getter returns null until something has been added to it.
 * Getters return the stored list itself, so callers see later additions.
 */
package com.adobe.flexbuilder.editors.derived.ui.startpage;

import com.adobe.flexbuilder.editors.derived.ui.startpage.items.Image;
import com.adobe.flexbuilder.editors.derived.ui.startpage.items.NativeExtension;
import com.adobe.flexbuilder.editors.derived.ui.startpage.items.News;
import com.adobe.flexbuilder.editors.derived.ui.startpage.items.Promotion;
import com.adobe.flexbuilder.editors.derived.ui.startpage.items.Resource;
import com.adobe.flexbuilder.editors.derived.ui.startpage.items.Tip;

import java.util.ArrayList;
import java.util.List;

public class StartPageConfiguration {
	
	/**
	 * Null until addNews is first called.
	 */
	private List<News> news;
	
	private List<Resource> resources;
	
	/**
	 * Articles and tutorials use the same Resource type as resources and devConnections but are
	 * kept in a separate list.
	 */
	private List<Resource> articlesAndTutorials;
	
	private List<NativeExtension> extensions;
	
	private List<Tip> tips;
	
	private List<Resource> devConnections;
	
	/**
	 * Stored as given; nothing in this class reads or checks it.
	 */
	private String xmlVersion;
	
	private List<Promotion> promotions;
	
	private List<Image> images;
	
	public String getXmlVersion() {
		return xmlVersion;
	}

	public void setXmlVersion(String xmlVersion) {
		this.xmlVersion = xmlVersion;
	}

	public List<News> getNews(){
		return news;
	}
	
	/**
	 * Creates the list on first use, then appends. Duplicates and null are added as given.
	 */
	public void addNews(News newsInstance){
		if(news == null){
			news = new ArrayList<News>();
		}	
		news.add(newsInstance);
	}
	
	public void addExtension(NativeExtension extensionInstance){
		if(extensions == null){
			extensions = new ArrayList<NativeExtension>();
		}
		extensions.add(extensionInstance);
	}
	
	public List<NativeExtension> getExtensions(){
		return extensions;
	}

	
	public List<Tip> getTips() {
		return tips;
	}

	public void addTip(Tip tipInstance) {
		if(tips == null){
			tips = new ArrayList<Tip>();
		}
		tips.add(tipInstance);
	}
	
	
	public List<Resource> getResources() {
		return resources;
	}

	/**
	 * Adds one Resource per call, despite the plural name.
	 */
	public void addResources(Resource resource) {
		if(resources == null){
			resources = new ArrayList<Resource>();
		}
		resources.add(resource);
	}
	
	public List<Resource> getArticlesAndTutorials() {
		return articlesAndTutorials;
	}

	public void addArticlesAndTutorials(Resource resource) {
		if(articlesAndTutorials == null){
			articlesAndTutorials = new ArrayList<Resource>();
		}
		articlesAndTutorials.add(resource);
		
	}
	
	public List<Resource> getDevConnections() {
		return devConnections;
	}

	public void addDevConnections(Resource resource) {
		if(devConnections == null){
			devConnections = new ArrayList<Resource>();
		}
		devConnections.add(resource);
		
	}
	/**
	 * Promotions keep the order in which they were added.
	 */
	public void addPromotion(Promotion promotion){
		if(promotions == null){
			promotions = new ArrayList<Promotion>();
		}
		promotions.add(promotion);
	}
	
	public List<Promotion> getPromotions(){
		return promotions;
	}
	
	public List<Image> getImages(){
		return images;
	}
	
	/**
	 * Follows the same lazy-creation rule, so getImages returns null until the first image is
	 * added.
	 */
	public void addImage(Image image){
		if(images == null){
			images = new ArrayList<Image>();
		}
		images.add(image);
	}

}
