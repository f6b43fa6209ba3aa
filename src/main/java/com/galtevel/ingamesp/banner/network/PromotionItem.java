package com.galtevel.ingamesp.banner.network;

// --------------------------------------------------
// JSON Schema
// --------------------------------------------------
//
// console data log
// [
//  		{
//  				"PID": 13,
//  				"S": 1,				Status 	(0:Not set and not used | 1 : enable now | 2: running | 3 : disabled now | 4 : disable view in client)		
//  				"BC": 0,			Number of Hit
//  				"RT": 1,			Repeat Time
//  				"LT": 0,			lefttime
//  				"ED"			EndDate 
//  				"IN"			Information
//				"IU"		Image URL
//				"IW"		Image Width
//				"IH"		Image Height
//				"PL"		Promotion URL
//  		}
// ]
//
public class PromotionItem
{
	/**
	 * Each field starts at its "absent" value, the same fallback the parser uses: -1 for numbers,
	 * "" for text, 0 for IW and IH.
	 */
	PromotionItem()
	{
		this.PID 					= -1;
		this.RT					= -1;
		this.ED 					= "";
		this.IN 					= "";
		this.IU 					= "";
		this.PL 					= "";
		this.LT					= -1;
		this.S 						= -1;
		
		IW = 0;
		IH = 0;
	}
	
	/**
	 * Both constructors are package-private, so items are created only within this package, by the
	 * response parser.
	 */
	PromotionItem( int _pid, int _rt, String _ed, String _in, String _iu, String _pl, int _lt, int _s, int _iw, int _ih )
	{
		this.PID 					= _pid;
		this.RT 					= _rt;
		this.ED 					= _ed;
		this.IN 						= _in;
		this.IU 						= _iu;
		this.PL 						= _pl;
		this.LT 					= _lt;
		this.S 						= _s;
		
		IW = _iw;
		IH = _ih;
	}
	
	public int PID;			//banner identifier
	public int RT;
	public int S; 			//Status 	(0:Not set and not used | 1 : enable now | 2: running | 3 : disabled now | 4 : disable view in client)
	/**
	 * Neither constructor sets BC, and the parser does not read "BC", so it stays 0.
	 */
	public int BC; 			//Number of Hit
	public int LT; 			//Leftime
	public String ED; 		//EndDate
	public String IN;  		//Information
	public String IU; 		//Image URL
	public String PL;	 	//Promotion URL
	
	public int IW;
	public int IH;
}
