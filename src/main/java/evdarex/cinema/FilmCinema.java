/*
 * One list row: a film title and the cinemas showing it, kept as HTML text joined with "<br>".
 */
package evdarex.cinema;

public class FilmCinema {
	private String titolo;
	private String cinema;
	
	
	public String getTitle() {
		return titolo;
	}
	public void setTitle(String newTitle) {
		titolo=newTitle;
	}
	
	public String getCinema() {
		return cinema;
	}
	public void setCinema(String newCinema) {
		cinema=newCinema;
	}
}
