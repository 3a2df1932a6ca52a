/*
 * Plain data holder for one match row, filled through its public setters and read by MainAdapter.
 * Most getters are package-private, so only code in net.lanviza.adapter can read those fields;
 * getid, getkod and gettakim1img are public. Every field stays null until its setter runs.
 */
package net.lanviza.adapter;

public class MainModel {
    /**
     * MainAdapter calls contains or startsWith on tahmin, takim1img and takim2img without a null
     * check, so these must be set before a row is bound; durum may stay null only when type is
     * null too, since setItems tests it by substring whenever type is set.
     */
    private String durum, kod, tarih, saat, matchcode, sportipi, takim1img, takim2img, takim1, takim2, oran, skor, iy, tahmin, type, coin, lig, id;

    public String getid() {
        return id;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getkod() {
        return kod;
    }

    public void setkod(String kod) {
        this.kod = kod;
    }

    /**
     * Read as text holding markers such as "locked", "success" or "failed", tested by substring
     * rather than by equality.
     */
    String getdurum() {
        return durum;
    }

    public void setdurum(String durum) {
        this.durum = durum;
    }

    String getmatchcode() {
        return matchcode;
    }

    public void setmatchcode(String matchcode) {
        this.matchcode = matchcode;
    }

    String gettarih() {
        return tarih;
    }

    public void settarih(String tarih) {
        this.tarih = tarih;
    }

    String getsaat() {
        return saat;
    }

    public void setsaat(String saat) {
        this.saat = saat;
    }

    String getsportipi() {
        return sportipi;
    }

    public void setsportipi(String sportipi) {
        this.sportipi = sportipi;
    }

    public String gettakim1img() {
        return takim1img;
    }

    public void settakim1img(String takim1img) {
        this.takim1img = takim1img;
    }

    String gettakim1() {
        return takim1;
    }

    public void settakim1(String takim1) {
        this.takim1 = takim1;
    }

    String gettakim2img() {
        return takim2img;
    }

    public void settakim2img(String takim2img) {
        this.takim2img = takim2img;
    }

    String gettakim2() {
        return takim2;
    }

    public void settakim2(String takim2) {
        this.takim2 = takim2;
    }

    String getoran() {
        return oran;
    }

    public void setoran(String oran) {
        this.oran = oran;
    }

    String getskor() {
        return skor;
    }

    public void setlig(String lig) {
        this.lig = lig;
    }

    String getlig() {
        return lig;
    }

    public void setskor(String skor) {
        this.skor = skor;
    }

    String getiy() {
        return iy;
    }

    public void setiy(String iy) {
        this.iy = iy;
    }

    String gettahmin() {
        return tahmin;
    }

    public void settahmin(String tahmin) {
        this.tahmin = tahmin;
    }

    /**
     * Kept as text; MainAdapter treats null, "null" and "0" as free and otherwise parses it as an
     * integer price.
     */
    String getcoin() {
        return coin;
    }

    public void setcoin(String coin) {
        this.coin = coin;
    }

    /**
     * MainAdapter only checks whether this is non-null before it shows a row's result state.
     */
    String gettype() {
        return type;
    }

    public void settype(String type) {
        this.type = type;
    }
}
