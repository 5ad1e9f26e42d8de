/*
 * Looks up a code for a province, city and county name triple by streaming the asset
 * city_code_data.xml with a pull parser. It walks start tags in document order. A province element
 * whose name attribute matches case-insensitively sets the first flag. After that, a city element
 * with a matching name sets the second flag. Once both are set, a county element with a matching
 * name supplies the returned value from its weatherCode attribute. Each matched name is copied
 * into an instance field. The result is null if the document ends without a hit, and the asset
 * stream is closed even when parsing throws.
 */
package com.galdalor.ruitian.Util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CityCodeFromCityName{
      /**
       * These three fields hold the names matched during the latest lookup; a level that fails to
       * match keeps the value from an earlier call.
       */
      private String provinceName;
      private String cityName;
      private String countyName;
      private Context context;

     public CityCodeFromCityName(Context context) {
    	 this.context = context;
    	 
	}
     /**
      * 根据城市名称获取城市代码，数据在city_code_data.xml中
      */
      public String getCityCodeFromCityName(String provinceName,String cityName,String countyName) throws XmlPullParserException, IOException{
              String cityCode = null;
              String nodeName;
              // ifExit ends the scan once a code is read. The three caught flags only go from
              // false to true during one call, so a later level is tested only after every earlier
              // level has matched.
              boolean ifExit = false;
              boolean ifProvinceCatched = false;
              boolean ifCityCatched = false;
              boolean ifCountyCatched = false;
              XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
              XmlPullParser pullParser = factory.newPullParser();
              // The asset is opened before the try, so an IOException here propagates with nothing
              // to close.
              InputStream in = context.getAssets().open("city_code_data.xml");
              try {
              pullParser.setInput(in,"UTF-8");             
              int eventCode = pullParser.getEventType();
              
              while((eventCode!=XmlPullParser.END_DOCUMENT)){
            	  
            	  // getName is only compared inside the START_TAG case, where it is the element
            	  // name.
            	  nodeName = pullParser.getName();
                      switch(eventCode){
                      case XmlPullParser.START_TAG:
                              if("province".equals(nodeName)){
                                	// 判断如果是二级节点，并属于目标省级元素       
                                      for(int x=0;x<pullParser.getAttributeCount() && !ifProvinceCatched;x++){
                                              String name = pullParser.getAttributeName(x);
                                              String value = pullParser.getAttributeValue(x);
                                              if(name.equalsIgnoreCase("name")){
                                              		if(value.equalsIgnoreCase(provinceName)){
                                                      this.provinceName = provinceName;
                                                      ifProvinceCatched = true;
                                                      break;
                                              		}
                                              }
                                      }
		                          }else if("city".equals(nodeName)){
		                        	  // 判断如果属于目标市级元素       
		                        	for(int x=0;x<pullParser.getAttributeCount() && ifProvinceCatched && !ifCityCatched;x++){
		                                  String name = pullParser.getAttributeName(x);
		                                  String value = pullParser.getAttributeValue(x);   	
		                                  if(name.equalsIgnoreCase("name")){                                             
		                                	  if(value.equalsIgnoreCase(cityName)){                                        
			                                          this.cityName = cityName;    
			                                          ifCityCatched = true;
			                                          break;
		                                	  }
		                                  }
		                          }
                              }else if ("county".equals(nodeName)){
                              	// 判断如果属于目标县级元素，则捕获属性countyName，cityCode
                              		for(int x=0;x<pullParser.getAttributeCount() && ifCityCatched && ifProvinceCatched;x++){
                              			String name = pullParser.getAttributeName(x);
                              			String value = pullParser.getAttributeValue(x);                                                                              
                              			if(name.equalsIgnoreCase("name")){                                                                                                                            
                              				if(value.equalsIgnoreCase(countyName)){
                              						this.countyName = countyName;                                                                                
                              						ifCountyCatched = true;                                                                                                
                                      }                                                                                                                    
                              }                                                                                                                                
                              // Example: for county name="K" weatherCode="W", after province and
                              // city have matched, attribute 0 sets ifCountyCatched and attribute
                              // 1 returns "W".
                              if(ifCountyCatched && name.equalsIgnoreCase("weatherCode")){                                                        
                                      cityCode = pullParser.getAttributeValue(x);
                                      ifExit = true;
                                      break;                                              
                            }                                      
                      }
              }
                      // START_TAG has no break of its own and falls through into this default,
                      // which ends the switch.
                      default:
                              break;
             }
                      // The loop stops before next() is called, so no further input is read once
                      // the code is found.
                      if(ifExit){      //已找到想要的城市，直接跳出while
                          break;
                      }
                      eventCode = pullParser.next();
          }
              } finally {
                      // Closing in finally releases the asset stream on success, on a parse
                      // exception and on an IOException from next().
                      in.close();
              }
              // This is null when no county under the matched province and city carries a matching
              // name followed by a weatherCode attribute.
              return cityCode;
      }
}
