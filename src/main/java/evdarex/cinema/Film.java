/*
 * Mutable holder of title, id, link and image strings. DefFragment builds one for each film it
 * parses and, on a click, looks one up by id. Being Serializable lets it travel in a Bundle or an
 * Intent.
 */
package evdarex.cinema;

import java.io.Serializable;

/**
 * Pairs a film's title with its site id.
 */
public class Film implements Serializable {
	private String titolo;
	private String id;
	private String link;
	private String img;
	
	public String getTitle() {
		return titolo;
	}
	public void setTitle(String newTitle) {
		titolo=newTitle;
	}
	public void setImg(String newImg){
		img=newImg;
	}
	public String getImg(){
		return img;
	}
	
	public String getLink() {
		return link;
	}
	public void setLink(String newLink) {
		link=newLink;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String newId) {
		id=newId;
	}
}
