/*
 * Wraps one list of GrowthArchivesEntityTwo items under the semester property, storing and
 * returning the list reference unchanged.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;

public class GrowthArchivesEntity {

    private List<GrowthArchivesEntityTwo> semester;

    public List<GrowthArchivesEntityTwo> getSemester() {
        return semester;
    }

    public void setSemester(List<GrowthArchivesEntityTwo> semester) {
        this.semester = semester;
    }
}
