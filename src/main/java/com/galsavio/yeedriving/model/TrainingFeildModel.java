/*
 * Holds one training field: id, name, image, the training level it serves, longitude and latitude,
 * address and a distance value. The class has only plain accessors, so it computes none of these
 * values itself.
 */
package com.galsavio.yeedriving.model;

import java.io.Serializable;

public class TrainingFeildModel implements Serializable {
    private static final long serialVersionUID = 6601665429542536261L;
    /**
     * Codes for traininglevel; these two are the only levels declared.
     */
    public static final int TRAINING_LEVEL_2 = 2 ;
    public static final int TRAINING_LEVEL_3 = 3 ;

    private Integer tfid;
    private String tfname;
    private String tfimage;
    private Integer traininglevel;
    /**
     * The position is kept as separate Double longitude and latitude values, each null until set.
     */
    private Double tfpositionlongi;
    private Double tfpositionlati;
    private String tfaddress;
    /**
     * distance is a primitive long, so it reads as 0 until setDistance is called; this class fixes
     * no unit for it.
     */
    private long distance;


    public String getTfname() {
        return tfname;
    }

    public void setTfname(String tfname) {
        this.tfname = tfname;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public String getTfaddress() {
        return tfaddress;
    }

    public void setTfaddress(String tfaddress) {
        this.tfaddress = tfaddress;
    }

    public Double getTfpositionlongi() {
        return tfpositionlongi;
    }

    public void setTfpositionlongi(Double tfpositionlongi) {
        this.tfpositionlongi = tfpositionlongi;
    }

    public Double getTfpositionlati() {
        return tfpositionlati;
    }

    public void setTfpositionlati(Double tfpositionlati) {
        this.tfpositionlati = tfpositionlati;
    }

    public Integer getTraininglevel() {
        return traininglevel;
    }

    public void setTraininglevel(Integer traininglevel) {
        this.traininglevel = traininglevel;
    }

    public Integer getTfid() {
        return tfid;
    }

    public void setTfid(Integer tfid) {
        this.tfid = tfid;
    }

    public String getTfimage() {
        return tfimage;
    }

    public void setTfimage(String tfimage) {
        this.tfimage = tfimage;
    }

}
