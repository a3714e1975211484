/*
 * Builds the MMS settings that fit the current mobile network by reading the device's country and
 * network codes and scanning an XML resource whose root element must be "apns". getMinfo resolves
 * the codes from several sources in turn, using -1 for a code it could not find. loadApn then
 * steps through the start tags one at a time with nextElement and keeps only elements whose mcc
 * and mnc attributes both match. For each kept element it copies the MMS attributes into an APN
 * and drops entries without an MMSC or that repeat an earlier one.
 */
package com.tallaren.mms;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.tallaren.utils.MyFunc;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ApnHelper {

    private Context context;
    
    public ApnHelper(Context context) {
        this.context = context;
    }
    
    /**
     * Skips text and other events up to the first start tag, and fails if the document ends first
     * or that tag has a different name.
     */
    private void beginDocument(XmlPullParser parser, String firstElementName) throws Exception {
        int type;
        while( (type=parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        }
        
        if (type != XmlPullParser.START_TAG ) {
            throw new Exception("No start tag found");
        }
        
        if (!parser.getName().equals(firstElementName)) {
            throw new Exception("Unexpected start tag : found =" + parser.getName() + ", expected = " + firstElementName);
        }
    }
    
    /**
     * Stops at the next start tag at any depth or at the document end, where getName returns null.
     */
    private void nextElement(XmlPullParser parser) throws Exception{
        int type;
        while((type=parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        }
    }
    
    /**
     * Reads the operator string first and falls back to the resource configuration. Each code
     * still equal to -1 then gets one more source of its own.
     */
    private Minfo getMinfo() throws Exception {
        Minfo mInfo = new Minfo();
        TelephonyManager iPhoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = iPhoneManager.getNetworkOperator();
        if (operator != null&& !"".equals(operator)) {
            mInfo.setMcc(operator.substring(0, 3));
            mInfo.setMnc(operator.substring(3).replace("^0{1,2}", ""));
        }
        else {
            mInfo.setMcc(context.getResources().getConfiguration().mcc);
            mInfo.setMnc(context.getResources().getConfiguration().mnc);
        }
        if ( mInfo.getMcc() == -1) {
            ServiceState ss = new ServiceState(); 
            String operatorNumeric = ss.getOperatorNumeric();
            // Needs at least three characters before taking them as the country code.
            if (operatorNumeric != null && operatorNumeric.length() >= 3) {
                mInfo.setMcc(operatorNumeric.substring(0, 3));
            }
        }
        if ( mInfo.getMnc() == -1){
            // CDMA fallback: use the system id as MNC
            CellLocation cellLocation = iPhoneManager.getCellLocation();
            if (cellLocation instanceof CdmaCellLocation) {
                int systemId=((CdmaCellLocation)cellLocation).getSystemId();
                mInfo.setMnc(systemId);
            }
        }
        return mInfo;
    }
    
    public ArrayList<APN> loadApn(int apnXmlId) throws Exception
    {
        ArrayList<APN> al = new ArrayList<APN>();
        XmlPullParser parser = context.getResources().getXml(apnXmlId);
        Minfo minfo = this.getMinfo();
        // Returns the empty list without parsing when either code is still unknown, since no
        // element could match both.
        if(minfo.getMcc() == -1 || minfo.getMnc()==-1){
            return al;
        }
        beginDocument(parser,"apns");
        while(true){
            nextElement(parser);
            String ename = parser.getName();
            if(ename == null){
                return al;
            }
            
            // Each stays -1 unless an attribute of that name parses to the device's own code. For
            // example, with device codes 310/260, an element with mcc="310" and mnc="26" keeps mnc
            // at -1 and is skipped.
            int mcc = -1;
            int mnc = -1;
            boolean isRight= false;
            
            for(int i=0; i < parser.getAttributeCount(); i++ ){
                String aname = parser.getAttributeName(i);
                int anumber = MyFunc.ParseIntDefault(parser.getAttributeValue(i));
                if("mcc".equals(aname) && minfo.getMcc()==anumber){
                    mcc = anumber;
                }else if("mnc".equals(aname) && minfo.getMnc()==anumber){
                    mnc= anumber;
                }    
            }
            if(mcc != -1 && mnc != -1){
                isRight = true;
            }
            if(isRight){
                APN apn = new APN();
                // mmsport always sets the port, while a plain port attribute is used only when the
                // port still parses to 0. So with port="8080" and mmsport="80", the result is 80
                // in either attribute order.
                for(int i=0; i < parser.getAttributeCount(); i++ ){
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if("mmsc".equals(name)){
                        apn.setMmsc(value);
                    }else if("mmsproxy".equals(name)){
                        apn.setProxy(value);
                    }else if("mmsport".equals(name)){
                        apn.setPort(value);
                    }else if("carrier".equals(name)){
                        apn.setCarrier(value);
                    }else if("port".equals(name) && apn.getPort()==0){
                        apn.setPort(value);
                    }
                }
                // Elements that give no MMSC are not added.
                if(!"".equals(apn.getMmsc())){
                    boolean isSame = false;
                    
                    // Counts an entry as a duplicate when its carrier, MMSC, parsed port and proxy
                    // all equal an earlier entry's. The first entry seen is the one kept.
                    for(int i=0;i < al.size(); i++){
                        APN apnTmp = al.get(i);
                        if(apn.getCarrier().equals(apnTmp.getCarrier())
                            && apn.getMmsc().equals(apnTmp.getMmsc())
                            && apn.getPort() == apnTmp.getPort()
                            && apn.getProxy().equals(apnTmp.getProxy())){
                            isSame = true;
                            break;
                        }
                    }
                    if(!isSame){
                        al.add(apn);
                    }
                }
            }
            
        }
    }
}
