/*
 * Holds one song's fields as plain values with getters and setters, and flattens them to and from
 * a Parcel. The Parcel constructor reads the fields in exactly the sequence writeToParcel writes
 * them, ID first and year last, so the two methods must always change together. CREATOR is the
 * hook Android uses to rebuild single songs and arrays of songs from a Parcel. Flags such as
 * favorite and songDownloaded are held as strings, not booleans.
 */
package com.example.skabomusicapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song as stored in the database; Parcelable so a list of songs can go into a navigation
 * Bundle.
 */
public class SongModel implements Parcelable {

    private int ID;
    private String name;
    private String stream;
    /**
     * Text, not a number: DataBaseTest stores "3:1" under KEY_DUZINA and reads it back through
     * getSize.
     */
    private String size;
    private String author;
    private String website;
    private String lyrics;
    private String license;
    private String licenseurl;
    private String photoUrl;
    /**
     * A string flag, not a boolean; DataBaseTest inserts it as "0".
     */
    private String favorite;
    private String localAddress;
    private String uniqueIdFromServer;
    private String songDownloaded;
    private String songPerformer;
    private String album;
    private int year;

    /**
     * Used when a song is built field by field through the setters; object fields start null, and
     * ID and year start at 0.
     */
    public SongModel() {
    }

    /**
     * Parcel keeps no field names, only a sequence of values, so reading one field out of turn
     * would shift every later value into the wrong field.
     */
    protected SongModel(Parcel in) {
        ID = in.readInt();
        name = in.readString();
        stream = in.readString();
        size = in.readString();
        author = in.readString();
        website = in.readString();
        lyrics = in.readString();
        license = in.readString();
        licenseurl = in.readString();
        photoUrl = in.readString();
        favorite = in.readString();
        localAddress = in.readString();
        uniqueIdFromServer = in.readString();
        songDownloaded = in.readString();
        songPerformer = in.readString();
        album = in.readString();
        // Year is read last because writeToParcel writes it last.
        year = in.readInt();
    }

    /**
     * Writes ID, then the fifteen strings, then year; flags are not used, and a null string is
     * written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(name);
        dest.writeString(stream);
        dest.writeString(size);
        dest.writeString(author);
        dest.writeString(website);
        dest.writeString(lyrics);
        dest.writeString(license);
        dest.writeString(licenseurl);
        dest.writeString(photoUrl);
        dest.writeString(favorite);
        dest.writeString(localAddress);
        dest.writeString(uniqueIdFromServer);
        dest.writeString(songDownloaded);
        dest.writeString(songPerformer);
        dest.writeString(album);
        dest.writeInt(year);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    /**
     * Parcelable requires this static field; createFromParcel rebuilds one song through the Parcel
     * constructor, and newArray makes typed arrays.
     */
    public static final Creator<SongModel> CREATOR = new Creator<SongModel>() {
        @Override
        public SongModel createFromParcel(Parcel in) {
            return new SongModel(in);
        }

        @Override
        public SongModel[] newArray(int size) {
            return new SongModel[size];
        }
    };

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getLicenseurl() {
        return licenseurl;
    }

    public void setLicenseurl(String licenseurl) {
        this.licenseurl = licenseurl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public String getUniqueIdFromServer() {
        return uniqueIdFromServer;
    }

    public void setUniqueIdFromServer(String uniqueIdFromServer) {
        this.uniqueIdFromServer = uniqueIdFromServer;
    }

    public String getSongDownloaded() {
        return songDownloaded;
    }

    public void setSongDownloaded(String songDownloaded) {
        this.songDownloaded = songDownloaded;
    }

    public String getSongPerformer() {
        return songPerformer;
    }

    public void setSongPerformer(String songPerformer) {
        this.songPerformer = songPerformer;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
