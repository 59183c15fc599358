/*
 * Request methods for bus transfers, lines and stations, each returning nothing. Results come back
 * only through the SearcherListener set by setOnResultListener, so it is set before searching.
 */
package com.ellaza.android.search.bus;

import com.ellaza.android.search.SearcherListener;

public interface BusSearcher {

	public void setOnResultListener(SearcherListener searcherListener);

	public void searchTransfer(String city, int origLat, int origLon, int destLat, int destLon, int type);

	public void searchLineDetailByLine(String linename, String city, int mapHieght, int mapWidth);

	public void searchLineByKeyword(String city, String lineName);

	/**
	 * link is the value a TransferObject carries, passed back to fetch that transfer's detail.
	 */
	public void searchTransferDetail(String link, String origname, String destname, int mapHieght, int mapWidth);

	public void searchStationByKeyword(String city, String stationName, int rn, int pn, int lableType);

	public void searchStationByKeyword(String city, String stationName);

	public void searchLineByStation(String city, String stationName);

	public void searchStationByLine(String city, String lineName);
}
