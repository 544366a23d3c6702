/*
 * Wraps one list of FileEditorLeftTwoEntity items under the page property, storing and returning
 * the list reference unchanged.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;

public class FileEditorLeftEntity {
    private List<FileEditorLeftTwoEntity> page;

    public List<FileEditorLeftTwoEntity> getPage() {
        return page;
    }

    public void setPage(List<FileEditorLeftTwoEntity> page) {
        this.page = page;
    }
}
