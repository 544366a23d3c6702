/*
 * Groups identifiers for a family, a child and a face entry with three image strings and an id
 * string for each image. Every field is public and also has a matching getter and setter, so reads
 * and writes through either path see the same value. Unlike the neighbouring beans, it does not
 * implement Serializable.
 */
package com.valritia.productions.gardenworld.maas.entity;

public class UfaceMsgEntity {
    public String familyId;
    public String childId;
    public String faceId;
    /**
     * img1, img2 and img3 pair by number with img1id, img2id and img3id. Nothing in this class
     * keeps each pair consistent, so callers must set both sides.
     */
    public String img1;
    public String img2;
    public String img3;
    public String id;
    public String img1id;
    public String img2id;
    public String img3id;

    public String getImg1id() {
        return img1id;
    }

    public void setImg1id(String img1id) {
        this.img1id = img1id;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getImg3() {
        return img3;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg2id() {
        return img2id;
    }

    public void setImg2id(String img2id) {
        this.img2id = img2id;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getImg3id() {
        return img3id;
    }

    public void setImg3id(String img3id) {
        this.img3id = img3id;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes, so a null shows as 'null' and an empty string as ''.
        return "UfaceMsgEntity{" +
                "img1id='" + img1id + '\'' +
                ", childId='" + childId + '\'' +
                ", img2='" + img2 + '\'' +
                ", img3='" + img3 + '\'' +
                ", faceId='" + faceId + '\'' +
                ", id='" + id + '\'' +
                ", img2id='" + img2id + '\'' +
                ", img1='" + img1 + '\'' +
                ", familyId='" + familyId + '\'' +
                ", img3id='" + img3id + '\'' +
                '}';
    }
}
