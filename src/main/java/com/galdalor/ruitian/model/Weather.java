package com.galdalor.ruitian.model;

import java.util.List;

/**
 * 天气接口的返回：data.wendu 为当前温度，data.forecast 为逐日预报
 */
public class Weather {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        private String wendu;//温度
        private List<Forecast> forecast;

        public String getWendu() {
            return wendu;
        }

        public void setWendu(String wendu) {
            this.wendu = wendu;
        }

        public List<Forecast> getForecast() {
            return forecast;
        }

        public void setForecast(List<Forecast> forecast) {
            this.forecast = forecast;
        }
    }

    public static class Forecast {

        private String type;//天气，如 晴

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
