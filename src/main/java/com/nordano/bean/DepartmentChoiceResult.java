package com.nordano.bean;

import java.util.List;

/**
 * Units of the company: id to drill down, tag1 the company id, tag the department code.
 */
public class DepartmentChoiceResult {

    private List<AaDataBean> aaData;

    public List<AaDataBean> getAaData() {
        return aaData;
    }

    public static class AaDataBean {
        private String id;
        private String name;
        private String tag;
        private String tag1;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTag() {
            return tag;
        }

        public String getTag1() {
            return tag1;
        }
    }
}
