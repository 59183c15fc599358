package com.ellaza.android.mapbarmap1.pojo;

import java.util.Vector;

/**
 * 消息实体信息
 */
public class MTermDataInfo {
	
	/**消息的arg1*/
	public int arg1 = 0;
	/**消息的arg2*/
	public int arg2 = 0;
	/**消息的arg3*/
	public int arg3 = 0;
	/**消息的名称*/
	public String name = "";
	/**暂时无用,固定为true*/
	public boolean bEffective = true;
	/**在分割值集合时暂时存放*/
	public String[] values;
	
	public Vector<MTermDataInfo> vMTermDataInfo;
	
	public String cities;
	
	/**
	 * 构造方法(MTermDataInfo)
	 * @param arg1 
	 * 			消息Arg1的值
	 * @param arg2 
	 * 			消息Arg2的值
	 * @param arg3 
	 * 			消息Arg3的值
	 * @param name 
	 * 			消息名称的值
	 */
	public MTermDataInfo(int arg1, int arg2, int arg3, String name) {
		super();
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
		this.name = name;
	}
	
	/**
	 * 构造方法(MTermDataInfo)
	 * @param arg1 
	 * 			消息Arg1的值
	 * @param arg2 
	 * 			消息Arg2的值
	 * @param arg3 
	 * 			消息Arg3的值
	 * @param name 
	 * 			消息名称的值
	 * @param value 
	 * 			消息存储的值
	 */
	
	public MTermDataInfo(int arg1, int arg2, int arg3, String name, String[] value) {
		super();
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
		this.name = name;
		this.values = value;
	}
	

	/**
	 * 清除数据 values
	 */
	public void clean(){
		this.values = null;
	}
	
	/**
	 * 设置当前条款数据的信息
	 * @param arg1 
	 * 			消息Arg1的值
	 * @param arg2 
	 * 			消息Arg2的值
	 * @param arg3 
	 * 			消息Arg3的值
	 * @param name 
	 * 			消息名称的值
	 */
	
	public void updateData(int arg1, int arg2, int arg3, String name){
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
		this.name = name;
	}
	
	/**
	 * 设置条款项的名称
	 * @param name
	 * 			名称
	 */
	public void setName(String name){
		this.name = name;
	}
	/**
	 * 设置消息Arg1的值
	 * @param arg
	 * 			消息Arg1的值
	 */
	public void setArg1(int arg){
		this.arg1 = arg;
	}
	public int getArg1(){
		return this.arg1;
	}
	/**
	 * 设置消息Arg2的值
	 * @param arg
	 * 			消息Arg2的值
	 */
	public void setArg2(int arg){
		this.arg2 = arg;
	}
	public int getArg2(){
		return this.arg2;
	}
	/**
	 * 设置消息Arg3的值
	 * @param arg
	 * 			消息Arg3的值
	 */
	public void setArg3(int arg){
		this.arg3 = arg;
	}
	public int getArg3(){
		return this.arg3;
	}

	/**
	 * 设置该条款项的值
	 * @param arrs
	 * 			数据值的数组
	 */
	public void setValues(String[] arrs){
		this.values = arrs;
	}
	
	/**
	 * 设置该条款项的值
	 * @param st
	 * 			数据值的字符串
	 * @param sign
	 * 			条款分割的标示符
	 */
	public void setValues(String st, String sign){
		// sign is a regular expression, so characters such as "|" or "." must be escaped to split
		// on them literally.
		this.values = st.split(sign);
	}

	/**
	 * 按城市拆分条款值，每个城市生成一个子条款存入 vMTermDataInfo
	 */
	public void setValues(String st, String citySeparator,String valueSeparator, String city){
		// st and city are split on the same separator and paired by index. city must yield at
		// least as many parts as st. Pairs with an empty part on either side are skipped. Example:
		// st "a,b;c", city "X;Y", citySeparator ";", valueSeparator ",": children X [a,b] and Y [c]. values is
		// left holding the last pair's parts, here [c].
		String[] strs = st.split(citySeparator);
		String[] citise = city.split(citySeparator);
		vMTermDataInfo = new Vector<MTermDataInfo>();
		cities = city;
		for(int j =0;j<strs.length; j++){
			if(strs[j] != null && !"".equals(strs[j]) && citise[j] != null && !"".equals(citise[j])){
				values = strs[j].split(valueSeparator);
				// Child entries always get -1 for all three args and take their name from the city
				// part.
				MTermDataInfo cityTermInfo = new MTermDataInfo(-1, -1, -1, citise[j]);
				cityTermInfo.setValues(values);
				vMTermDataInfo.add(cityTermInfo);				
			}
		}		
	}
	
	/**
	 * 获取该条款的集合
	 * @return 数据值的数组
	 */
	public String[] getValues(){
		return values;
	}
	/**
	 * 获取该数据集合中某一项的value
	 * @param location
	 * 			集合中的项
	 * @return
	 * 		集合中的各项
	 */
	public String getValueAt(int location){
		// Returns null when values is null; an index outside values throws.
		return (values != null ? values[location] : null);
	}
	
	/**
	 * 获取该条款数据的数组的长度
	 * @return
	 * 		该条款数据的数组长度
	 */
	public int getLength(){		
		return (this.values == null ? 0 : this.values.length);
	}
	
	/**
	 * 获取该条款数据的名称
	 * @return
	 * 		该条款数据的名称
	 */	
	public String getName(){
		return this.name;
	}
	
	/**
	 * 返回该条款的第N项数据
	 * @param location 条款数据的第N项
	 * @return 条款数据
	 */
	public String get(int location){
		// Index map: 0-2 are arg1-arg3, 3 is name, 4 is bEffective and 5 is the array's own
		// toString text, not its elements. From 6 on, index n is values[n-6], e.g. get(7) is
		// values[1]. Any other index returns null.
		String value = null;
		switch(location){
		case 0: value = String.valueOf(this.arg1); 		break;
		case 1: value = String.valueOf(this.arg2); 		break;
		case 2: value = String.valueOf(this.arg3); 		break;
		case 3: value = this.name; 						break;
		case 4: value = String.valueOf(this.bEffective);	break;
		case 5: value = this.values.toString(); 		break;
		default:
			if(values != null && (location - 6) >=0 && (location - 6) < values.length){
				value = values[location - 6];
			}
			
		}
		return value;
	}
	
	/**
	 * 返回该条款的 vector 里面记录 每个条款值
	 * @return 所有的真正的条款数据MTermDataInfo
	 */
	public Vector<MTermDataInfo> getVector(){
		// Created on first call, so this never returns null.
		if(this.vMTermDataInfo == null){
			vMTermDataInfo = new Vector<MTermDataInfo>();
		}
		return this.vMTermDataInfo;
	}
	
	/**
	 * 查询可用城市的值
	 * @return 返回出来所有的条款数据
	 */
	public String getCities(){
		// Returns "" rather than null when no cities were set.
		if(this.cities == null){
			this.cities = "";
		}
		return this.cities;
	}
	
}
