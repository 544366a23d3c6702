/*
 * Groups photos under one date. The outer object holds a date string and a list of
 * ListDocGcphotoBean entries, and each entry describes one image with its crtime, img string,
 * three id strings and an Object value. Both levels are plain mutable beans. The setter stores the
 * list reference as given and the getter returns that same reference, so changes made through the
 * returned list also change this object.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;

public class ClassAlbumPhotoEntity {

    private String date;
    private List<ListDocGcphotoBean> listDocGcphoto;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<ListDocGcphotoBean> getListDocGcphoto() {
        return listDocGcphoto;
    }

    public void setListDocGcphoto(List<ListDocGcphotoBean> listDocGcphoto) {
        this.listDocGcphoto = listDocGcphoto;
    }

    /**
     * Static nested, so it holds no hidden reference to an outer instance and can be built on its
     * own, as list elements must be.
     */
    public static class ListDocGcphotoBean {

        /**
         * Held as a long rather than an int, so values beyond 2147483647 fit; it stays 0 when
         * never set.
         */
        private long crtime;
        private String img;
        private String cateId;
        private String gcId;
        private String id;
        /**
         * Typed as Object, so any value can be stored here, and callers must check its runtime
         * type before casting.
         */
        private Object concreteClass;

        public long getCrtime() {
            return crtime;
        }

        public void setCrtime(long crtime) {
            this.crtime = crtime;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getCateId() {
            return cateId;
        }

        public void setCateId(String cateId) {
            this.cateId = cateId;
        }

        public String getGcId() {
            return gcId;
        }

        public void setGcId(String gcId) {
            this.gcId = gcId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Object getConcreteClass() {
            return concreteClass;
        }

        public void setConcreteClass(Object concreteClass) {
            this.concreteClass = concreteClass;
        }
    }
}
