package Buddy.ZF;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class BuyHouse extends Activity {
	String cash;
	String deposit;
	String health;
	String standing;
	String space;
	String spacelimit;
	String houseprice;
	TextView tcash;
	TextView tdeposit;
	TextView thealth;
	TextView tstanding;
	TextView tspace;
	
	int[] myslot;
	int[] slot;
	int selectedmyslot;
	TextView[] tmyslotnbr;
	TextView[] tmyslotprice;
	String[] mygoodsnbr;
	String[] mygoodsprice;
	String[] goodsprice;
	Button[] btn_goodsmine;
	String[] pricestarder;
	
	//将mygoods,myslot绘制到界面控件上。
	public void ShowMyGoods(){
		int i;
		for(i=0;i<5;i++){
			switch(myslot[i]){
				case -1:btn_goodsmine[i].setBackgroundResource(R.drawable.blank);break;
				case 0:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_mycnld);break;
				case 1:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_myzszr);break;
				case 2:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_mydnf);break;
				case 3:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_mygdxy);break;
				case 4:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_myszsj);break;
				case 5:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_mytjbj);break;
				case 6:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_myyzgd);break;
				case 7:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_mygcqc);break;
			}
			// Clears every slot first so that empty slots (-1) show no stale numbers and stay
			// disabled.
			tmyslotprice[i].setText("");
			tmyslotnbr[i].setText("");
			btn_goodsmine[i].setEnabled(false);
			if(myslot[i]>-1){
				tmyslotprice[i].setText(Integer.toString(General.StrToInt(mygoodsprice[i])));
				tmyslotnbr[i].setText(Integer.toString(General.StrToInt(mygoodsnbr[i])));
				btn_goodsmine[i].setEnabled(true);
			}
		}
		tcash.setText(Integer.toString(General.StrToInt(cash)));
		tdeposit.setText(Integer.toString(General.StrToInt(deposit)));
		thealth.setText(Integer.toString(General.StrToInt(health)));
		tstanding.setText(Integer.toString(General.StrToInt(standing)));
		tspace.setText("("+Integer.toString(General.StrToInt(space))+"/"+General.StrToInt(spacelimit)+")");
		// Drops any selection, since the slots were just redrawn.
		selectedmyslot=-1;
	}
	
	//生成商品
	public void GenerateGoods(){
		int i=0;
		int k=-1;
		// Draws five distinct goods out of the eight kinds 0..7 by redrawing on a repeat. It
		// always ends because there are more kinds than slots, and it needs slot to hold at least
		// five entries.
		while(i<5){
			while(true){
				double r=Math.random();
				if(r<0.125){k=0;}
				else if(r<0.25){k=1;}
				else if(r<0.375){k=2;}
				else if(r<0.5){k=3;}
				else if(r<0.625){k=4;}
				else if(r<0.75){k=5;}
				else if(r<0.875){k=6;}
				else if(r<=1){k=7;}

				int j=0;
				boolean isdup=false;		
				for(j=0;j<i;j++){
					if(slot[j]==k){
						isdup=true;
						break;
					}
				}
				if(!isdup){
					slot[i]=k;
					i++;
					break;
				}
			}
		}
	}
	
	//生成价格
	public void GeneratePrice(){
		int i=0;
		for(i=0;i<5;i++){
			double r=Math.random();
			// r2 is in [0, 1/3), so the price factor is (2/3, 1] or [1, 4/3). For example, a
			// standard price of 3000 with r2 = 0.2 gives 3600 or 2400. The int cast truncates.
			double r2=Math.random()/3;
			if(r>0.5){r2+=1;}
			else {r2=1-r2;}
			// Reads slot, so GenerateGoods must run before this.
			goodsprice[i]=General.IntToStr((int)(General.StrToInt(pricestarder[slot[i]]) * r2));
		}
	}
	
	
	//随机事件，改变房价或某件商品的价格。
	public String GeneratePriceEvent(){
		String s=null;
		// There is a 10% chance of a house price event, split evenly between a 5% drop and a 10%
		// rise. In that case no goods price changes.
		if(Math.random()<0.1){
			if(Math.random()<0.5){
				houseprice = General.IntToStr((int)(General.StrToInt(houseprice) * 0.95));
				s="        小道消息疯传：“第二套购房贷款政策要收紧！”购房者纷纷持币观望。";
			}else{
				houseprice = General.IntToStr((int)(General.StrToInt(houseprice) * 1.1));
				s="        砖家说：“中国房地产市场在2020年以前不会出现泡沫！房价将持续上涨。”";
			}
		}else{
			int i=0;
			while(i<5){
				double r;
				// Each slot has an 80% chance of being skipped. The first slot that changes
				// returns at once, so at most one goods price moves per call.
				if(Math.random()<0.8){//商品不变价
					i++;
				}else{//商品变价，返回第一个变价商品的事件
					r=Math.random();
					if(r<0.5){
						// Triples the price when r < 0.5 and halves it otherwise. The same r picks
						// the matching message below.
						goodsprice[i]=General.IntToStr(General.StrToInt(goodsprice[i])*3);
					}else{
						goodsprice[i]=General.IntToStr((int)(General.StrToInt(goodsprice[i])*0.5));
					}
					
					switch(slot[i]){
						case 0:
							if(r<0.5){
								return "        第一届绿豆产销行情研讨会悄悄召开，与会代表认为现在不该卖绿豆，要卖也要少卖！";
							}else{
								return "        小学生们都说：“吃绿豆棒冰的人没有品位，上流社会都吃哈根达斯。”绿豆销量大减。";
							}
						case 1:
							if(r<0.5){
								return "        乡亲们奔走相告：“养猪不赚钱！大家都去城里打工去吧！”猪肉产量大减。";
							}else {
								return "        最新研究表明：吃猪肉不如吃牛肉。";
							}
						case 2:
							if(r<0.5){
								return "        口号“每天一杯奶，强壮中国人”传遍祖国大江南北。";
							}else{
								return "        医院的医生偷偷说：“毒奶粉会造成婴儿肾结石。”";
							}
						case 3:
							if(r<0.5){
								return "        周局长喜欢抽高档香烟，一条才卖1500，人们纷纷效仿，高档香烟卖脱销了。";
							}else{
								return "        城市生活报：“抽高档香烟被人肉，周局长违纪落马！”没人敢抽高档香烟了。";
							}
						case 4:
							if(r<0.5){
								return "        电视里说：“用山寨手机打电话不要钱！”山寨手机卖疯了。";
							}else{
								return "        有人投诉：“用山寨手机，话费莫名被狂扣。”没人敢用山寨手机了。";
							}
						case 5:
							if(r<0.5){
								return "        城市生活报：“经济回暖带动消费，天价白酒供不应求。”";
							}else{
								return "        城市生活报：“严查酒驾！酒后驾驶拘留15天！”天价白酒遭受冷遇。";
							}
						case 6:
							if(r<0.5){
								return "        各大论坛疯传：“艳照光碟娱乐大众！强烈建议人手一份！”";
							}else{
								return "        “私传艳照是违法行为！”标语出现在街头，没人敢买艳照光碟了。";
							}
						case 7:
							if(r<0.5){
								return "        经销商说：“工厂产能不足，提车必须加价！”";
							}else{
								return "        城市生活报：“低碳生活成流行趋势，放弃开车改乘公共交通成时尚之举。”";
							}
						// A slot kind outside 0..7 still has its price changed but returns null.
						default:
							return s;
					}
				}
			}
		}
		// Null means no event happened.
		return s;
	}
	
	
	//生成随机事件
	public String GenerateEvent(){
		String s=null;
		double r=Math.random();
		boolean nogoods=true;
		for(int i=0;i<5;i++){
			if(myslot[i]!=-1){nogoods=false;break;}
		}
		// This bailout is checked before the random roll. It fires whenever no goods are held and
		// cash plus deposit is under 500.
		if(nogoods && (General.StrToInt(cash) + General.StrToInt(deposit))<500)
		{
			cash = General.IntToStr(General.StrToInt(cash)+3000);
			s="        我身无分文流落街头，走投无路之际，一个好心人看我可怜，给了我3000块！";
		}else if(r>=0.7){
			r=Math.random();
			if(r<0.0714){
				cash = General.IntToStr((int)(General.StrToInt(cash) * 0.95));
				s="        我怜悯光着膀子趴在地上装残疾的年轻人。现金减少5%!";
			}else if(r<0.1428){
				health = General.IntToStr(General.StrToInt(health) - 1);
				s="        飞涨的房价让我揪心。健康减1！";
			}else if(r<0.2142){
				cash = General.IntToStr((int)(General.StrToInt(cash) * 0.9));
				s="        吃多了咸菜馒头的我没经住大鱼大肉的诱惑，忍不住腐败了一次，现金减少10%！";
			}else if(r<0.2856){
				health = General.IntToStr(General.StrToInt(health) - 5);
				s="        一个穿制服的人说要和我玩“躲猫猫”。健康减少5！";
			}else if(r<0.3570){
				health = General.IntToStr(General.StrToInt(health) - 3);
				s="        我过斑马线时被车撞了，经鉴定当时对方车速70码。健康减少3！";
			}else if(r<0.4284){
				health = General.IntToStr(General.StrToInt(health) - 2);
				s="        我问以前的老板要工钱，老板找人把我给打了。健康减少2！";
			}else if(r<0.4998){
				cash = General.IntToStr((int)(General.StrToInt(cash) * 0.85));
				s="        一辆摩托从我身边飞驰而过。“我的包！我的包！”现金减少15%！";
			}else if(r<0.5712){//银行收费，贬值
				deposit = General.IntToStr((int)(General.StrToInt(deposit) * 0.99));
				s="        银行：小额账户要收管理费！存款减少1%！";
			}else if(r<0.6426){
				cash = General.IntToStr((int)(General.StrToInt(cash) * 0.8));
				s="        开发商倒闭，我的集资款全打了水漂。现金减少20%！";
			}else if(r<0.7140){
				health = General.IntToStr(General.StrToInt(health) - 1);
				s="        为了攒钱每天只能吃咸菜馒头。健康减1！";
			}else if(r<0.7854){
				health = General.IntToStr(General.StrToInt(health) - 1);
				s="        我走在人行道上，天上掉下一个花盆把我砸晕了。健康减少1！";
			}else if(r<0.8104){
				cash = General.IntToStr(General.StrToInt(cash) + 50000);
				s="        最近股市大涨，我被套的股票赚钱啦。现金增加5万！";
			}else if(r<0.8354){
				cash = General.IntToStr(General.StrToInt(cash) + 100000);
				s="        买彩票中了10万块！发啦！";
			}else if(r<0.8604){
				deposit = General.IntToStr((int)(General.StrToInt(deposit) * 0.5));
				s="        遭遇金融危机，百年银行倒闭！存款减少50%！";
			}else if(r<0.8854){
				String[] sName=General.GetName();
				s="        一群小学生举着鲜花站在马路两边，高喊：“祝"+sName[0]+"同志早日买到房子,娶上媳妇！”";
			}
		}
		
		return s;
	}

	//返回0健康，1轻微生病，2重症。
	public int GenerateSick(){
		int i=0;
		double r=Math.random();
		// The same r serves both checks. At health 70 there is a 10% chance of severe illness and
		// a further 20% chance of mild illness. At health 100 or more there is never mild illness.
		if((General.StrToInt(health)<80) && (r<0.1)){
			i=2;
		}else{
			double r2=(100-(double)General.StrToInt(health)) / 100;
			if(r<r2){
				i=1;
			}
		}
		return i;
	}

	//返回头衔。
	public String GenerateTitle(int n){
		String s = "";
		if(n== 100){
			s = "名垂千古";
		}
		else if(n>=99){
			s = "流芳百世";
		}
		else if(n>=97){
			s = "模范青年";
		}
		else if(n>=95){
			s = "守法公民";
		}
		else if(n>=93){
			s = "黑心小贩";
		}
		else if(n>=91){
			s = "无良奸商";
		}
		else{
			s = "遗臭万年";
		}
		return s;
	}

	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog=new Dialog(this);
		// A no-title dialog that keeps the soft keyboard hidden.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;
	}

}
