/*
 * Describes one pager page: a display name, a value and an integer type, which FavPager sets to 1
 * for the placeholder and 2 for favourites.
 */
package evdarex.cinema;

public class Element {

	private String citta;
	private int type;
	private String value;
	
	public String getCitta() {
		return citta;
	}
	public void setCitta(String newCitta) {
		citta=newCitta;
	}
	
	public void setValue(String newValue)
	{
		value=newValue;
	}
	public String getValue(){
		return value;
	}
	public int getType(){
		return type;
	}
	public void setType(int newType){
		type=newType;
	}
}
