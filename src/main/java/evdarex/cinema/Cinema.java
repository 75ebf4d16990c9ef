/*
 * Holds a cinema's name, address and a time string as plain fields, each read and written through
 * its own getter and setter with no checks.
 */
package evdarex.cinema;

public class Cinema {

	private String cinema;
	private String indirizzo;
	private String ora;
	
	public String getOra() {
		return ora;
	}
	public void setOra(String newOra) {
		ora=newOra;
	}
	
	public String getAddress() {
		return indirizzo;
	}
	public void setAddress(String newAddress) {
		indirizzo=newAddress;
	}	
	public String getCinema() {
		return cinema;
	}
	public void setCinema(String newCinema) {
		cinema=newCinema;
	}

}
