/*
 * One class-circle post as a Serializable bean: author, text, time, read count, like and comment
 * state, and media. The media come in several shapes: image URLs in two separate lists, audios as
 * string maps, drawn images as object maps, a video with indexVideo, and an HTML link. There are
 * two comment lists of FriendCircleCommentEntity, listComment and comments. setImageUrls is the
 * only setter that copies its argument; every other list setter keeps the caller's list.
 * newInfoAndNotSave marks a post added locally before the server has stored it.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 班级圈的一条说说：发布者、内容、图片、音频、视频、链接、点赞人和评论；newInfoAndNotSave 表示刚发表还未存入服务器
 */
public class FriendCircleEntity implements Serializable {
    /**
     * Identifies the post. Its comments carry the same value in exchangeid.
     */
    private String exchangeId;
    private String sender;
    private String name;
    private String childname;
    private String headUrl;
    private String type;
    private String content;
    /**
     * Held by reference, so changing the Date returned by getDate changes this post's time.
     */
    private Date date;
    /**
     * A boxed Integer, so null means no read count was set, which is different from 0.
     */
    private Integer readnum;
    private String exchangeSong;
    /**
     * myself and agree are primitive booleans and read as false until set.
     */
    private boolean myself;
    private boolean agree;
    /**
     * A list of strings for the likes, stored and returned by reference.
     */
    private List<String> agreeShow;
    private List<FriendCircleCommentEntity> listComment;
    private List<FriendCircleCommentEntity> comments;
    /**
     * Typed as ArrayList, so getImageUrls returns an ArrayList. setImageUrls turns any List into
     * one.
     */
    private ArrayList<String> imageUrls;
    /**
     * A separate string list with no link to imageUrls. Setting one never updates the other.
     */
    private List<String> imageUrls_;
    /**
     * Each audio is a HashMap from string keys to string values. The keys it uses are not defined
     * in this class.
     */
    private List<HashMap<String, String>> audios;
    /**
     * The values are typed Object, so callers must cast what they read.
     */
    private List<HashMap<String, Object>> draImgs;
    private String videoUrl;
    private String indexVideo;
    private String htmlUrl;
    /**
     * A primitive boolean, so a post built from server data reads false unless it is set.
     */
    private boolean newInfoAndNotSave;

    public String getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getReadnum() {
        return readnum;
    }

    public void setReadnum(Integer readnum) {
        this.readnum = readnum;
    }

    public String getExchangeSong() {
        return exchangeSong;
    }

    public void setExchangeSong(String exchangeSong) {
        this.exchangeSong = exchangeSong;
    }

    public boolean isMyself() {
        return myself;
    }

    public void setMyself(boolean myself) {
        this.myself = myself;
    }

    public boolean isAgree() {
        return agree;
    }

    public void setAgree(boolean agree) {
        this.agree = agree;
    }

    public List<String> getAgreeShow() {
        return agreeShow;
    }

    public void setAgreeShow(List<String> agreeShow) {
        this.agreeShow = agreeShow;
    }

    public List<FriendCircleCommentEntity> getListComment() {
        return listComment;
    }

    public void setListComment(List<FriendCircleCommentEntity> listComment) {
        this.listComment = listComment;
    }

    public List<FriendCircleCommentEntity> getComments() {
        return comments;
    }

    public void setComments(List<FriendCircleCommentEntity> comments) {
        this.comments = comments;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this post's images.
     */
    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        // Copies into a fresh ArrayList, so any List type can be passed and later changes to the
        // caller's list leave this post alone. A null argument sets the field to null rather than
        // to an empty list.
        this.imageUrls = imageUrls == null ? null : new ArrayList<String>(imageUrls);
    }

    public List<String> getImageUrls_() {
        return imageUrls_;
    }

    public void setImageUrls_(List<String> imageUrls_) {
        this.imageUrls_ = imageUrls_;
    }

    public List<HashMap<String, String>> getAudios() {
        return audios;
    }

    public void setAudios(List<HashMap<String, String>> audios) {
        this.audios = audios;
    }

    public List<HashMap<String, Object>> getDraImgs() {
        return draImgs;
    }

    public void setDraImgs(List<HashMap<String, Object>> draImgs) {
        this.draImgs = draImgs;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getIndexVideo() {
        return indexVideo;
    }

    public void setIndexVideo(String indexVideo) {
        this.indexVideo = indexVideo;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public boolean isNewInfoAndNotSave() {
        return newInfoAndNotSave;
    }

    public void setNewInfoAndNotSave(boolean newInfoAndNotSave) {
        this.newInfoAndNotSave = newInfoAndNotSave;
    }
}
