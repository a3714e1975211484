/*
 * Static helpers for phone number cleanup, validation and dash formatting; number and file-name
 * strings; device identifiers; a recursive font override for view trees; and inline width styling
 * for HTML. checkPhoneNum splits a string on the first non-digit character that checkDigit finds,
 * then returns the first piece that passes checkCelluraNumber. overrideFonts caches its typefaces
 * in static fields on Constract, so each font file is read from assets only once per process.
 */
package com.zalmenix.messageback.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmenix.messageback.define.Constract;

import java.io.File;
import java.text.DecimalFormat;

@SuppressLint("DefaultLocale")
public class StringUtil {

	public static String getApplicationVersion(Context context) {

		// The result stays "" when the package lookup fails.
		String version = "";

		try {

			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo;

			packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			version = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}



	/**
	 * Int를 String 형태로
	 * 
	 * @param n
	 * @param digits
	 * @return
	 * @throws Exception
	 */
	public static String NumToString(int n, int digits) throws Exception {
		// For digits 5 this builds the format "%05d", so NumToString(42, 5) returns "00042".
		String strFmt = String.format("%%0%dd", digits);
		return String.format(strFmt, n);
	}

	/**
	 * 숫자에 "," 넣기
	 * 
	 * @param as_data
	 * @return
	 */
	public static String changeNumberTerm(String as_data) {

		// Non-numeric or null input throws; "1234567" gives "1,234,567".
		long ll_listSize = Long.parseLong(as_data);

		DecimalFormat df = new DecimalFormat("###,###"); // 3자리마다 , 를 넣겠다.

		String num = null;

		num = df.format(ll_listSize);

		return num;
	}

	public static boolean isEmpty(String str)
	{
		if(str!=null) {
			// Only the plain space character is removed, so "   " counts as empty but a string of
			// tabs does not.
			str = str.replaceAll(" ", "");
		}
		if(str == null || str.length() == 0)
		{
			return true;
		}else{
			return false;
		}
	}

	public static String getFileName(String path)
	{
		String result = "";
		
		if(isEmpty(path))
		{
			result = "";
		}else{		
			// With no slash, lastIndex is -1 and the whole path is returned; "a/b/c.txt" gives
			// "c.txt".
			int lastIndex = path.lastIndexOf("/");
			result = path.substring((lastIndex + 1));
		}
		return result;
	}
	
	public static String getFileType(String path)
	{
		String result = "";
		
		if(isEmpty(path))
		{
			result = "";
		}else{		
			// The last dot is used wherever it is: "c.txt" gives "txt", a path with no dot is
			// returned whole, and "dir.v2/file" gives "v2/file".
			int lastIndex = path.lastIndexOf(".");
			result = path.substring((lastIndex + 1));
		}
		
		return result;
	}
	

	/**
	 * 숫자에 "," 넣기
	 * 
	 * @param list_size
	 * @return
	 */
	public static String changeNumberTerm(long list_size) {

		long ll_listSize = list_size;

		DecimalFormat df = new DecimalFormat("###,###"); // 3자리마다 , 를 넣겠다.

		String num = null;

		num = df.format(ll_listSize);

		return num;
	}
	
	/**
	 * 로컬 디바이스 전화번호 구하기 함수
	 * */
	public static String getPhoneNumber(Context context) {
		String phoneNum = "";
		
		TelephonyManager mng = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null or an empty string; isEmpty turns both into "".
		String num = mng.getLine1Number();
		
		
		if(isEmpty(num))
		{
			phoneNum = "";
		}else{
			if(num.contains("+82"))
			{
				// "+821012345678" becomes "01012345678".
				num = num.replace("+82", "0");
			}
			if(num.length() > 0)
			{
				// A number without a leading 0 gets one, so "1012345678" becomes "01012345678".
				if(!"0".equals(num.substring(0, 1)))
				{
					num = "0" + num;
				}
				
				// Eleven digits are split 3-4-4, as in "010-1234-5678". Any other length is split
				// 3-3-rest: "0212345678" gives "021-234-5678".
				if(11 == num.length())
				{
					phoneNum = num.substring(0, 3)
							+ "-" + num.substring(3, 7) + "-"
							+ num.substring(7);
				}else{
					phoneNum = num.substring(0, 3) 
							+ "-" + num.substring(3, 6) + "-"
							+ num.substring(6);
				}
			}
		}
		
		
		return phoneNum;
	}

	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {

		String andoridId = "";

		andoridId = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		return andoridId;

	}
	
	
	/**
	 * 전역으로 폰트 변경
	 * @param context
	 * @param v
	 * @param typeface
	 */
	public static void overrideFonts(final Context context, 
			final View v, Typeface typeface){
		try{
			Typeface font;
			// With no typeface given, both cached faces are loaded on first use and the default
			// face is passed down. Children always receive a non-null font, so only the outermost
			// call takes this branch.
			if( typeface == null ){
				if (Constract.Default_Typeface == null) {
					Constract.Default_Typeface = Typeface.createFromAsset(context.getAssets(),
							"RIXGOM.TTF");
				}

				font = Constract.Default_Typeface;

				if (Constract.Bold_Typeface == null) {
					Constract.Bold_Typeface = Typeface.createFromAsset(context.getAssets(),
							"RIXGOB.TTF");
				}

				font = Constract.Default_Typeface;
				
			}else{
				font = typeface;
			}
			
			if( v instanceof ViewGroup ){
				ViewGroup vg = (ViewGroup)v;
				for(int i=0; i<vg.getChildCount(); i++){
					View child = vg.getChildAt(i);
					overrideFonts(context, child, font);
				}
			}else if( v instanceof TextView ){

				// A view that already has a typeface gets the cached bold face, and one without
				// gets the default face; the font argument itself is never set on a view.
				if( ((TextView)v).getTypeface() != null ) {
					int style = ((TextView) v).getTypeface().getStyle();
					((TextView) v).setTypeface(Constract.Bold_Typeface);
				} else {
					((TextView)v).setTypeface( Constract.Default_Typeface );
				}
			}else if( v instanceof EditText ){

				if( ((EditText)v).getTypeface() != null ) {
					int style = ((EditText) v).getTypeface().getStyle();
					((EditText) v).setTypeface( Constract.Bold_Typeface );
				} else {
					((EditText)v).setTypeface( Constract.Default_Typeface );
				}
			}
		}catch(Exception e){

		}
	}
	
	/**
	 * 폰 번호 형식으로 변경하기 함수
	 * */
	public static String getBarNumberFormat(String toNumber) {

		// Input that already contains a dash is returned unchanged. Otherwise "+82" becomes "0"
		// and spaces are dropped. A 10-digit result is split 3-3-4 and an 11-digit result 3-4-4,
		// so "0212345678" becomes "021-234-5678". Other lengths return the input as given, and
		// null throws.
		if(!toNumber.contains("-"))
		{
			String number = toNumber.replaceAll("-", "");
			number = number.replace("+82", "0");
			number = number.replaceAll(" ", "");

			if(number.length() >= 10)
			{
				if(number.length() <= 11)
				{
					if(10 == number.length())
					{
						toNumber = String.format("%s-%s-%s", number.substring(0, 3), number.substring(3, 6), number.substring(6, number.length()));
					}else{
						toNumber = String.format("%s-%s-%s", number.substring(0, 3), number.substring(3, 7), number.substring(7, number.length()));
					}
				}
			}

		}

		return toNumber;
	}// getBarNumberFormat(String toNumber)
	
	/**
	 * 전화번호가 맞는지 체크하는 함수
	 * */
	public static boolean checkCelluraNumber(String toNumber) {
		boolean result = false;
		if(!StringUtil.isEmpty(toNumber))
		{
			toNumber = toNumber.replaceAll("-", "");
			toNumber = toNumber.replace("+82", "0");
			toNumber = toNumber.replaceAll(" ", "");
			// After cleanup, the number must be 10 or 11 characters long, start with one of the
			// six listed prefixes, and contain only digits. "+82 10-1234-5678" becomes
			// "01012345678" and passes.
			if(toNumber.length() >= 10)
			{
				if(toNumber.length() <= 11)
				{
					String Phone01 = toNumber.substring(0, 3);
					if("010".equals(Phone01) 
							|| "011".equals(Phone01) 
							|| "016".equals(Phone01) 
							|| "017".equals(Phone01) 
							|| "018".equals(Phone01) 
							|| "019".equals(Phone01))
					{
						
						if(toNumber.matches("[0-9]*"))
						{
							result = true;
							// The regex has already confirmed the string is all digits, so this
							// loop only checks each character again and leaves result true.
							for(int i=0;i<toNumber.length();i++)
							{
								String checnum = toNumber.substring(i, i+1);
								if(checnum.compareTo("0") >=0 && 
										checnum.compareTo("9") <= 0)
								{
									result = true;
								}else{
									result = false;
									break;
								}
							}
						}
					}
				}else{
					result = false;
				}
			}else{
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 파일 다운로드 디폴트 경로 값 설정 함수
	 * */
	public static String getDefaultPath(Context context) {
		String path = "";
		
		File file = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS);
		path = file.getAbsolutePath();
		
		return path;
	}
	
	/**
	 * Each img tag whose segment contains "src" gets a full-width inline style inserted before its
	 * first ">"; the text before the first tag is kept as it is. When both img and iframe appear,
	 * only img tags are changed.
	 */
	public static String putCss(String Tag)
	{
		// Example: "a<img src=x>" splits into "a" and " src=x>", which is rebuilt as "a<img  src=x
		// style=\"width:100%; height:auto\">". Segments without "src" are put back with their
		// "<img" prefix unchanged.
		if(Tag.contains("<img"))
		{
			StringBuilder builder = new StringBuilder();
			String images[] = Tag.split("<img");
			for(int i=0; i<images.length; i++)
			{
				if(i > 0 && images[i].contains("src"))
				{
					builder.append("<img "+images[i].replaceFirst(">", " style=\"width:100%; height:auto\">"));
				}else{
					builder.append((i > 0 ? "<img" : "")+images[i]);
				}
			}
			
			return builder.toString();
		}else if(Tag.contains("<iframe"))
		{
			StringBuilder builder = new StringBuilder();
			String images[] = Tag.split("<iframe");
			for(int i=0; i<images.length; i++)
			{
				if(i > 0 && images[i].contains("src"))
				{
					builder.append("<iframe"+images[i].replaceFirst(">", " style=\"width:100%; height:auto\">"));
				}else{
					builder.append((i > 0 ? "<iframe" : "")+images[i]);
				}
			}
			
			return builder.toString();
		}else{
			return Tag;
		}
	}// putCss
	
	/**
	 * 전화번호가 맞는지 체크하는 함수
	 * */
	public static String checkPhoneNum(String base) {
		// Null is returned as is; otherwise "+82" becomes "0" before any splitting.
		String result = base;

		if(base == null)
		{
			result = base;
		}else{
			if(base.contains("+82"))
			{
				base = base.replace("+82", "0");
			}
			result = base;
			try
			{
				String splitWord = checkDigit(base);
				// A null separator means the string is all digits after dashes are removed, and it
				// is returned unchanged.
				if(splitWord != null)
				{		
					boolean CheckString = true;
					String tmp = base;
					String n;
					int checkCount = 0;
					// Each pass tests the text before the next separator. For example,
					// "01012345678/0212345678" splits on "/" and returns "01012345678" on the
					// first pass. If no piece passes, at most six pieces are tried and the
					// "+82"-normalized input is returned.
					while(CheckString)
					{
						checkCount++;
						int i = tmp.indexOf(splitWord);
						if(i < 0)
						{
							i = tmp.length();
						}
						n = tmp.substring(0, i);
						
						if(StringUtil.checkCelluraNumber(n))
						{
							result = n;
							break;
						}else{
							
							if(tmp.length() > (i+1))
							{
								tmp = tmp.substring((i+1), tmp.length());
							}else{
								CheckString = false;
							}
							
							if(5 < checkCount)
							{
								CheckString = false;
							}
						}
					}
				}
			}catch (Exception e) {
			}
		}
		return result;
	}// checkPhoneNum
	
	/**
	 * 특수문자 체크하는 함수
	 * */
	public static String checkDigit(String base) {
		String result = null;
		// Dashes are ignored, so "010-1234" yields null and "010 1234" yields " ". Null input
		// throws here.
		base = base.replaceAll("-", "");
		for(int i=0;i<base.length(); i++)
		{
			String c = base.substring(i, (i+1));
			if(!c.matches("[0-9]*"))
			{
				result = c;
				break;
			}
		}
		
		return result;
	}// checkDigit(String base)
	
}
