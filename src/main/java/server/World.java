/*
 * Builds the fixed 30-country game board on the server. Each country name is paired with a
 * hand-written list of neighbour names and wrapped in a Country with a random starting troop
 * count. The Country is then stored in a sorted map keyed by name. The constructor must finish
 * before assignCountriesToPlayers, which shuffles country indices and deals them to players,
 * leaving any remainder to the system player. getCountry and getCountries both read from that same
 * map, so they return the very Country objects whose owners were set.
 */
package server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeMap;

import shared.Country;
import shared.Player;

public class World {

	/**
	 * Name-to-Country map filled once in the constructor. Being a TreeMap, it iterates in
	 * alphabetical name order, not in countryList order.
	 */
	private TreeMap<String, Country> countries;
	/**
	 * Neighbour lists kept in parallel with countryList: entry i holds the neighbours of
	 * countryList[i], so the order of adds in the constructor must match the array order.
	 */
	private ArrayList<ArrayList<String>> adjacentCountryList = new ArrayList<ArrayList<String>>();
	/**
	 * Canonical country names. These exact strings, such as "Polen" and "UNB", are the map keys
	 * and the values the neighbour lists refer to, so renaming one here means renaming it in every
	 * neighbour list that mentions it.
	 */
	private final static String[] countryList = { "Sweden", "Norway", "Denmark", "Finland", "Russia", "Iceland", "England", "Ireland", 
		"Germany", "Estonia", "Latvia", "Lithuania", "Polen", "France", "Spain",  "Portugal", "Italy",
		"Belarus", "Ukraine", "New Belgium", "UNB", "Romania", "Bulgaria", "Switzerland", "Austria", "Czech Republic", "Slovakia", 
		"Greece", "Turkey", "Hungary" }; 
	
	
	// All neighbouring countries: 
	private ArrayList<String> swedenNeighbours = new ArrayList<String>();
	private ArrayList<String> norwayNeighbours = new ArrayList<String>();
	private ArrayList<String> denmarkNeighbours = new ArrayList<String>();
	private ArrayList<String> finlandNeighbours = new ArrayList<String>();
	private ArrayList<String> russiaNeighbours = new ArrayList<String>();
	private ArrayList<String> icelandNeighbours = new ArrayList<String>();
	private ArrayList<String> englandNeighbours = new ArrayList<String>();
	private ArrayList<String> irelandNeighbours = new ArrayList<String>();
	private ArrayList<String> germanyNeighbours = new ArrayList<String>();
	private ArrayList<String> estoniaNeighbours = new ArrayList<String>();
	private ArrayList<String> latviaNeighbours = new ArrayList<String>();
	private ArrayList<String> lithuaniaNeighbours = new ArrayList<String>();
	private ArrayList<String> polenNeighbours = new ArrayList<String>();
	private ArrayList<String> franceNeighbours = new ArrayList<String>();
	private ArrayList<String> spainNeighbours = new ArrayList<String>();
	private ArrayList<String> portugalNeighbours = new ArrayList<String>();
	private ArrayList<String> italyNeighbours = new ArrayList<String>();
	private ArrayList<String> belarusNeighbours = new ArrayList<String>();
	private ArrayList<String> ukraineNeighbours = new ArrayList<String>();
	private ArrayList<String> newBelgiumNeighbours = new ArrayList<String>();
	private ArrayList<String> unbNeighbours = new ArrayList<String>();
	private ArrayList<String> romaniaNeighbours = new ArrayList<String>();
	private ArrayList<String> bulgariaNeighbours = new ArrayList<String>();
	private ArrayList<String> switzerlandNeighbours = new ArrayList<String>();
	private ArrayList<String> austriaNeighbours = new ArrayList<String>();
	private ArrayList<String> czechRepublicNeighbours = new ArrayList<String>();
	private ArrayList<String> slovakiaNeighbours = new ArrayList<String>();
	private ArrayList<String> greeceNeighbours = new ArrayList<String>();
	private ArrayList<String> turkeyNeighbours = new ArrayList<String>();
	private ArrayList<String> hungaryNeighbours = new ArrayList<String>();
	
/**
 * Fills every neighbour list, appends the lists to adjacentCountryList in countryList order, then
 * creates one Country per name. Neighbours are handed to Country as name strings, not as Country
 * references.
 */
public World() {
		
		//nordics
		swedenNeighbours.add("Norway");
		swedenNeighbours.add("Denmark");
		swedenNeighbours.add("Finland");
		norwayNeighbours.add("Sweden");
		norwayNeighbours.add("Finland");
		norwayNeighbours.add("Iceland");
		norwayNeighbours.add("England");
		norwayNeighbours.add("Russia");
		denmarkNeighbours.add("Sweden");
		denmarkNeighbours.add("Germany");
		denmarkNeighbours.add("England");
		finlandNeighbours.add("Sweden");
		finlandNeighbours.add("Norway");
		finlandNeighbours.add("Russia");
		//Russia
		russiaNeighbours.add("Finland");
		russiaNeighbours.add("Norway");
		russiaNeighbours.add("Estonia");
		russiaNeighbours.add("Latvia");
		russiaNeighbours.add("Belarus");
		russiaNeighbours.add("Ukraine");
		//UK and Iceland
		icelandNeighbours.add("Norway");
		icelandNeighbours.add("England");
		icelandNeighbours.add("Ireland");
		englandNeighbours.add("Ireland");
		englandNeighbours.add("Iceland");
		englandNeighbours.add("Norway");
		englandNeighbours.add("France");
		englandNeighbours.add("New Belgium");
		englandNeighbours.add("Denmark");
		irelandNeighbours.add("England");
		irelandNeighbours.add("Iceland");
		//Middle Europe
		germanyNeighbours.add("Denmark");
		germanyNeighbours.add("New Belgium");
		germanyNeighbours.add("Polen");
		germanyNeighbours.add("Czech Republic");
		germanyNeighbours.add("Austria");
		germanyNeighbours.add("Switzerland");
		germanyNeighbours.add("France");
		//Baltics
		estoniaNeighbours.add("Russia");
		estoniaNeighbours.add("Latvia");
		latviaNeighbours.add("Estonia");
		latviaNeighbours.add("Russia");
		latviaNeighbours.add("Belarus");
		latviaNeighbours.add("Lithuania");
		lithuaniaNeighbours.add("Polen");
		lithuaniaNeighbours.add("Latvia");
		lithuaniaNeighbours.add("Belarus");
		//Poland, France & Spain
		polenNeighbours.add("Lithuania");
		polenNeighbours.add("Belarus");
		polenNeighbours.add("Ukraine");
		polenNeighbours.add("Slovakia");
		polenNeighbours.add("Czech Republic");
		polenNeighbours.add("Germany");
		franceNeighbours.add("New Belgium");
		franceNeighbours.add("Germany");
		franceNeighbours.add("Switzerland");
		franceNeighbours.add("Italy");
		franceNeighbours.add("Spain");
		franceNeighbours.add("England");
		spainNeighbours.add("Portugal");
		spainNeighbours.add("France");
		portugalNeighbours.add("Spain");
		italyNeighbours.add("France");
		italyNeighbours.add("Switzerland");
		italyNeighbours.add("Austria");
		italyNeighbours.add("UNB");
		//Some small ones
		belarusNeighbours.add("Lithuania");
		belarusNeighbours.add("Latvia");
		belarusNeighbours.add("Russia");
		belarusNeighbours.add("Ukraine");
		belarusNeighbours.add("Polen");
		ukraineNeighbours.add("Romania");
		ukraineNeighbours.add("Hungary");
		ukraineNeighbours.add("Slovakia");
		ukraineNeighbours.add("Polen");
		ukraineNeighbours.add("Belarus");
		ukraineNeighbours.add("Russia");
		newBelgiumNeighbours.add("France");
		newBelgiumNeighbours.add("England");
		newBelgiumNeighbours.add("Germany");
		//The Balkans
		unbNeighbours.add("Italy");
		unbNeighbours.add("Austria");
		unbNeighbours.add("Hungary");
		unbNeighbours.add("Romania");
		unbNeighbours.add("Bulgaria");
		unbNeighbours.add("Greece");
		romaniaNeighbours.add("Bulgaria");
		romaniaNeighbours.add("UNB");
		romaniaNeighbours.add("Hungary");
		romaniaNeighbours.add("Ukraine");
		bulgariaNeighbours.add("Turkey");
		bulgariaNeighbours.add("Greece");
		bulgariaNeighbours.add("UNB");
		bulgariaNeighbours.add("Romania");
		//Middle Europe again
		switzerlandNeighbours.add("Italy");
		switzerlandNeighbours.add("France");
		switzerlandNeighbours.add("Germany");
		switzerlandNeighbours.add("Austria");
		austriaNeighbours.add("UNB");
		austriaNeighbours.add("Italy");
		austriaNeighbours.add("Switzerland");
		austriaNeighbours.add("Germany");
		austriaNeighbours.add("Czech Republic");
		austriaNeighbours.add("Slovakia");
		austriaNeighbours.add("Hungary");
		//Czech republic
		czechRepublicNeighbours.add("Germany");
		czechRepublicNeighbours.add("Polen");
		czechRepublicNeighbours.add("Slovakia");
		czechRepublicNeighbours.add("Austria");
		//Slovakia
		slovakiaNeighbours.add("Austria");
		slovakiaNeighbours.add("Czech Republic");
		slovakiaNeighbours.add("Polen");
		slovakiaNeighbours.add("Ukraine");
		slovakiaNeighbours.add("Hungary");
		//The Greeks
		greeceNeighbours.add("UNB");
		greeceNeighbours.add("Bulgaria");
		greeceNeighbours.add("Turkey");
		turkeyNeighbours.add("Greece");
		turkeyNeighbours.add("Bulgaria");
		hungaryNeighbours.add("Austria");
		hungaryNeighbours.add("Slovakia");
		hungaryNeighbours.add("Ukraine");
		hungaryNeighbours.add("Romania");
		hungaryNeighbours.add("UNB");
		
		//Adjacency list
		adjacentCountryList.add(swedenNeighbours);
		adjacentCountryList.add(norwayNeighbours);
		adjacentCountryList.add(denmarkNeighbours);
		adjacentCountryList.add(finlandNeighbours);
		adjacentCountryList.add(russiaNeighbours);
		adjacentCountryList.add(icelandNeighbours);
		adjacentCountryList.add(englandNeighbours);
		adjacentCountryList.add(irelandNeighbours);
		adjacentCountryList.add(germanyNeighbours);
		adjacentCountryList.add(estoniaNeighbours);
		adjacentCountryList.add(latviaNeighbours);
		adjacentCountryList.add(lithuaniaNeighbours);
		adjacentCountryList.add(polenNeighbours);
		adjacentCountryList.add(franceNeighbours);
		adjacentCountryList.add(spainNeighbours);
		adjacentCountryList.add(portugalNeighbours);
		adjacentCountryList.add(italyNeighbours);
		adjacentCountryList.add(belarusNeighbours);
		adjacentCountryList.add(ukraineNeighbours);
		adjacentCountryList.add(newBelgiumNeighbours);
		adjacentCountryList.add(unbNeighbours);
		adjacentCountryList.add(romaniaNeighbours);
		adjacentCountryList.add(bulgariaNeighbours);
		adjacentCountryList.add(switzerlandNeighbours);
		adjacentCountryList.add(austriaNeighbours);
		adjacentCountryList.add(czechRepublicNeighbours);
		adjacentCountryList.add(slovakiaNeighbours);
		adjacentCountryList.add(greeceNeighbours);
		adjacentCountryList.add(turkeyNeighbours);
		adjacentCountryList.add(hungaryNeighbours);
		
	    // Built only after adjacentCountryList is complete, because the loop below reads it by
	    // index.
	    countries = new TreeMap<String, Country>();
		for (int i = 0; i < countryList.length; i++) {
			String name = countryList[i];
			// Picks the neighbour list by the same index i, relying on the parallel ordering of
			// the two collections.
			ArrayList<String> adjacent = adjacentCountryList.get(i);
			Country country = new Country(name, adjacent);
			// Math.random() lies in [0, 1), so 10 + r*10 lies in [10, 20) and rounding yields 10
			// to 20 inclusive. For example, r = 0.97 gives 19.7, which rounds to 20, while only r
			// below 0.05 gives 10.
			country.setTroops((int)Math.round(10 + Math.random()*10));
			countries.put(name, country);
		}
		
	}
	
	/**
	 * Deals countries to players at random. players must be non-empty, since its length divides
	 * the country count. Each player gets countryList.length / players.length countries, and the
	 * leftover go to Player.getSystem(). For example, 4 players get 30 / 4 = 7 each, 28 are dealt,
	 * and the last 2 shuffled indices go to the system player.
	 */
	public void assignCountriesToPlayers(Player[] players) {
		int countriesPerPlayer = countryList.length / players.length;
		ArrayList<Integer> order = new ArrayList<Integer>(countryList.length);
		
		for (int i = 0; i < countryList.length; i++) {
			order.add(i);
		}
		// Shuffles a list of indices rather than names, leaving the shared static countryList in
		// its fixed order.
		Collections.shuffle(order);

		// Randomly divide countries to participating players:
		int pos = 0;
		// Round-robin: each pass of the outer loop gives one country to every player in array
		// order. pos walks the shuffled indices without reuse and ends at countriesPerPlayer *
		// players.length.
		for (int i = 0; i < countriesPerPlayer; i++) 
			for (int j = 0; j < players.length; j++) 
				countries.get(countryList[order.get(pos++)]).setOwner(players[j]);
		
		// Setting remaining countries to SYSTEM:
		for (; pos < countryList.length; pos++)
			countries.get(countryList[order.get(pos)]).setOwner(Player.getSystem());
	}
	
	/**
	 * Exact, case-sensitive lookup. An unknown name returns null, as TreeMap.get does.
	 */
	public Country getCountry(String name) {
		return countries.get(name);
	}
	/**
	 * Returns the static array in declaration order, the same order used to pair names with
	 * neighbour lists, not the alphabetical order of getCountries.
	 */
	public String[] getAllCountryNames() {
		return countryList;
	}
	
	/**
	 * A view over the map's values in alphabetical name order. It holds the same Country
	 * instances, so owner and troop changes show through it.
	 */
	public Collection<Country> getCountries() {
		return countries.values();
	}
}
