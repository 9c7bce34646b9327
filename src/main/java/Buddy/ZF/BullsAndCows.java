/*
 * Runs a four-digit Bulls and Cows guessing game as an Android activity. It keeps a running win,
 * loss and guess tally in a local file and shows a paged ranking fetched from a server. The player
 * fills four slots with distinct digits using the keypad and slot buttons. Submit scores the guess
 * against a secret from GenerateNbr as A (right digit, right place) and B (right digit, wrong
 * place) and writes it into one of ten record rows. Each outcome reaches SaveScore as changes held
 * in the win, lose and guesstime fields, which it adds to the stored totals and then zeroes, so
 * those fields must be set just before each call. Network work runs on background threads, and
 * each of the three network methods first asks a fixed directory server for the host and port to
 * use; a Handler on the main looper brings control back to redraw the screen.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class BullsAndCows extends Activity 
{
	/**
	 * Set in onCreate and cleared in onDestroy. getInstance hands it to ProgressDialog.show in the
	 * ranking handlers, so it is null before creation and after destruction.
	 */
	private static BullsAndCows instance;
	
	/**
	 * Drops every view and state reference, swaps in an empty layout and requests garbage
	 * collection. A background thread that reaches its handler check after this point finds
	 * handler null and posts nothing.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
        instance=null;
        nbr=null;
        number=null;
        guessnbr=null;
        inbrs=null;
        bguanb=null;
        inputbox=null;
        iresultr=null;
        iresultl=null;
        trecord=null;
        btn=null;
        ranking=null;
        submit=null;
        backspace=null;
        handler=null;
        sranking=null;
        sgamenbr=null;
        savgtime=null;
        suser=null;
        
        setContentView(R.layout.blank);
        System.gc();
	}
	
	/**
	 * Returns the live activity, or null outside the span from onCreate to onDestroy.
	 */
	public static BullsAndCows getInstance() 
	{
	        return instance;
	}
	
	/**
	 * The submitted guess as a four-character string. The submit handler builds it from number,
	 * scores it against guessnbr and then clears it.
	 */
	String nbr;
	/**
	 * Four input slots, each holding a single digit string or "*" for empty. The digit key
	 * handlers keep the filled digits distinct from one another.
	 */
	String[] number;
	/**
	 * One image per slot, showing that slot's digit drawable or a blank one.
	 */
	ImageView[] inbrs;
	/**
	 * Slot selectors. The one that is disabled marks the slot the cursor is on, and the other
	 * three stay enabled so the player can jump to them.
	 */
	Button[] bguanb;
	/**
	 * Left and right result images, blank during play and set to the success or fail drawables
	 * when a game ends.
	 */
	ImageView iresultl;
	ImageView iresultr;
	/**
	 * Frame behind the slots, switched to a success, fail or in-play background as the game state
	 * changes.
	 */
	ImageView inputbox;
	/**
	 * Ten record rows, one per guess, indexed by resultcount.
	 */
	TextView[] trecord;
	/**
	 * Digit keypad: btn[d] enters digit d into the active slot.
	 */
	Button[] btn;
	Button ranking;
	Button submit;
	Button backspace;
	/**
	 * The secret: four distinct digits produced by GenerateNbr. It stays null until restart starts
	 * the first game.
	 */
	String guessnbr;
	/**
	 * Filled slot count minus one. A value of -1 means no slot is filled and 3 means all four are
	 * filled, which is the point at which submit becomes enabled.
	 */
	int digitsEntered;
	/**
	 * Active slot index, from 0 to 3. Digit keys and backspace act on this slot.
	 */
	int cursor;
    /**
     * Index of the last record row written, -1 before the first guess. A guess that brings it to 9
     * without a full match ends the game.
     */
    int resultcount;
    /**
     * Guesses made in the current game. When the game is won it becomes the guess count that
     * SaveScore adds to the stored total.
     */
    int guesstime;
    /**
     * Set only right before a SaveScore call and zeroed by it: the number of losses to add, which
     * can be -1.
     */
    int lose;
    /**
     * Set only right before a SaveScore call and zeroed by it: the number of wins to add.
     */
    int win;
    /**
     * True while no game is running. It starts true, so the first restart press starts a game
     * without asking for confirmation.
     */
    boolean finish;
    /**
     * Column texts for the ranking screen. GetOnePageRanking builds them from the server reply and
     * ShowOnePageRanking shows them.
     */
    String suser;
    String savgtime;
    String sgamenbr;
    String sranking;
    /**
     * Replaced by each ranking request. A background thread posts an empty message to it, and its
     * handleMessage runs on the main thread, where the views can be changed.
     */
    Handler handler;
    /**
     * Current ranking page. The page buttons change it before a fetch, and the page number in the
     * server reply then replaces it.
     */
    int rankingpage;
    /**
     * Record count from the server reply. Zero makes GetOnePageRanking skip reading the column
     * blocks.
     */
    int recordnbr;
    /**
     * Number of games the server reports for this user. A value under 10 triggers a notice before
     * the page is shown.
     */
    int gamenbr;
    /**
     * True while the ranking layout is on screen, so that the back key returns to the game instead
     * of closing the activity.
     */
    boolean rankingshown;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Resets all game state. digitsEntered and resultcount start at -1 because each is
		// incremented before it is used as a count or a row index.
		super.onCreate(savedInstanceState);
		
		instance=this;
		
        digitsEntered = -1;
        resultcount=-1;
        nbr="";
        number = new String[4];
        number[0] = "*";
        number[1] = "*";
        number[2] = "*";
        number[3] = "*";
        inbrs=new ImageView[4];
        bguanb=new Button[4];
        trecord=new TextView[10];
        btn=new Button[10];
        guesstime=0;
        lose=0;
        win=0;
        finish=true;
        suser="";
        savgtime="";
        sgamenbr="";
        sranking="";
        rankingpage=0;
        recordnbr=0;
        gamenbr=0;
        rankingshown=false;
        cursor=0;
        // requestWindowFeature must run before any setContentView call, which is why it comes
        // before ShowGame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ShowGame();
	}
	
	/**
	 * Inflates the game layout and rebinds every view field and listener. It also runs when the
	 * player leaves the ranking screen; that call recreates all views from the layout, while the
	 * state fields keep their values. It then disables the keypad and backspace.
	 */
	public void ShowGame()
	{
	    setContentView(R.layout.bullsandcows_activity);
        inbrs[0]= (ImageView) findViewById(R.id.number1);
        inbrs[1]= (ImageView) findViewById(R.id.number2);
        inbrs[2]= (ImageView) findViewById(R.id.number3);
        inbrs[3]= (ImageView) findViewById(R.id.number4);
        bguanb[0]=(Button) findViewById(R.id.number1kuan);
        bguanb[1]=(Button) findViewById(R.id.number2kuan);
        bguanb[2]=(Button) findViewById(R.id.number3kuan);
        bguanb[3]=(Button) findViewById(R.id.number4kuan);
        iresultl = (ImageView) findViewById(R.id.resultl);
        iresultr = (ImageView) findViewById(R.id.resultr);
        inputbox = (ImageView) findViewById(R.id.inputbox);
        trecord[0]=(TextView) findViewById(R.id.result1);
        trecord[1]=(TextView) findViewById(R.id.result2);
        trecord[2]=(TextView) findViewById(R.id.result3);
        trecord[3]=(TextView) findViewById(R.id.result4);
        trecord[4]=(TextView) findViewById(R.id.result5);
        trecord[5]=(TextView) findViewById(R.id.result6);
        trecord[6]=(TextView) findViewById(R.id.result7);
        trecord[7]=(TextView) findViewById(R.id.result8);
        trecord[8]=(TextView) findViewById(R.id.result9);
        trecord[9]=(TextView) findViewById(R.id.result10);
        btn[0]=(Button) findViewById(R.id.int0);
        btn[1]=(Button) findViewById(R.id.int1);
        btn[2]=(Button) findViewById(R.id.int2);
        btn[3]=(Button) findViewById(R.id.int3);
        btn[4]=(Button) findViewById(R.id.int4);
        btn[5]=(Button) findViewById(R.id.int5);
        btn[6]=(Button) findViewById(R.id.int6);
        btn[7]=(Button) findViewById(R.id.int7);
        btn[8]=(Button) findViewById(R.id.int8);
        btn[9]=(Button) findViewById(R.id.int9);
        backspace=(Button) findViewById(R.id.backspace);
        submit=(Button) findViewById(R.id.submit);
        // Slot 0 starts as the active slot, matching cursor 0.
        bguanb[0].setEnabled(false);
        bguanb[1].setEnabled(true);
        bguanb[2].setEnabled(true);
        bguanb[3].setEnabled(true);
        // Each slot button makes its own slot active. It disables itself, re-enables the other
        // three and moves cursor there, so the next digit or backspace acts on that slot.
        bguanb[0].setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {
                bguanb[0].setEnabled(false);
                bguanb[1].setEnabled(true);
                bguanb[2].setEnabled(true);
                bguanb[3].setEnabled(true);
                cursor=0;
            }
        });
        bguanb[1].setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {
                bguanb[0].setEnabled(true);
                bguanb[1].setEnabled(false);
                bguanb[2].setEnabled(true);
                bguanb[3].setEnabled(true);
                cursor=1;
            }
        });
        bguanb[2].setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {
                bguanb[0].setEnabled(true);
                bguanb[1].setEnabled(true);
                bguanb[2].setEnabled(false);
                bguanb[3].setEnabled(true);
                cursor=2;
            }
        });
        bguanb[3].setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {
                bguanb[0].setEnabled(true);
                bguanb[1].setEnabled(true);
                bguanb[2].setEnabled(true);
                bguanb[3].setEnabled(false);
                cursor=3;
            }
        });
        int i;
        
        // Submit stays disabled until a digit key sees all four slots filled.
        submit.setEnabled(false);
        submit.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {
                // Advances the record row and the guess counter before anything else, so the first
                // guess has resultcount 0 and writes into trecord[0].
                resultcount++;
                guesstime++;
                // The next guess starts typing from slot 0.
                cursor=0;
                bguanb[0].setEnabled(false);
                bguanb[1].setEnabled(true);
                bguanb[2].setEnabled(true);
                bguanb[3].setEnabled(true);
                // Copies the slots into nbr before clearing them for the next guess. The slot
                // images are blanked one by one in the scoring loop below.
                nbr=number[0]+number[1]+number[2]+number[3];
                number[3] = "*";
                number[2] = "*";
                number[1] = "*";
                number[0] = "*";
                String temp1;
                String temp2;
                int i;
                // Counts an A for each digit in the same position in guess and secret, and a B for
                // each guess digit found elsewhere in the secret. With secret 1234 and guess 1243,
                // positions 0 and 1 give 2A, and the swapped 4 and 3 give 2B.
                int counta = 0;
                int countb = 0;
                for(i = 0; i < 4; i++)
                {
                    temp1 = nbr.substring(i, i + 1);
                    temp2 = guessnbr.substring(i, i + 1);
                    if(temp1.equals(temp2))
                    {
                        counta = counta + 1;
                    }else {
                        // Both strings hold distinct digits, so a digit that failed the position
                        // test but is contained in the secret sits at another position, and no
                        // digit is counted twice.
                        if(guessnbr.contains(temp1))
                            countb = countb + 1;
                    }
                    inbrs[i].setBackgroundResource(R.drawable.blank);
                }
                String sresult = "";
                // Picks the row label for the first through the tenth attempt from resultcount.
                switch(resultcount){
                case 0:
                    sresult="第一次：   ";
                    break;
                case 1:
                    sresult="第二次：   ";
                    break;
                case 2:
                    sresult="第三次：   ";
                    break;
                case 3:
                    sresult="第四次：   ";
                    break;
                case 4:
                    sresult="第五次：   ";
                    break;
                case 5:
                    sresult="第六次：   ";
                    break;
                case 6:
                    sresult="第七次：   ";
                    break;
                case 7:
                    sresult="第八次：   ";
                    break;
                case 8:
                    sresult="第九次：   ";
                    break;
                case 9:
                    sresult="第十次：   ";
                    break;
                default:
                    sresult="第一次：   ";
                }
                // Builds the row as the label, the four guess digits separated by spaces, and the
                // score, for example "1 2 4 3" followed by "2A2B".
                sresult=sresult+nbr.substring(0, 1)+" "+nbr.substring(1, 2)+" "+nbr.substring(2, 3)+" "+nbr.substring(3, 4)+"     "+String.valueOf(counta)+"A"+String.valueOf(countb)+"B";
                trecord[resultcount].setText(sresult);
                // A full match wins even on the tenth guess, because this test comes before the
                // resultcount check.
                if(counta==4)
                {
                    // Enables ranking and locks the keypad and backspace, which leaves restart as
                    // the way to play again.
                    ranking.setEnabled(true);
                    for(i=0;i<10;i++)
                        btn[i].setEnabled(false);
                    backspace.setEnabled(false);
                    // The reward is 10 minus the guesses used. A win in 4 guesses gives 6 points;
                    // a win on the tenth guess gives none and skips the message and the upload.
                    if(guesstime<10)
                    {
                        MessageBox("您用"+guesstime+"次猜出了正确的数字，小V恢复了"+(10-guesstime)+"点体力！");
                        // Applies the reward locally through General.ChangeMoney, and
                        // UploadWinMoney reports it to the server on its own thread.
                        General.ChangeMoney(10-guesstime);
                        UploadWinMoney(10-guesstime);
                    }
                    // Sets win to 1 and lose to -1, so SaveScore cancels the loss that restart
                    // recorded when this game began. guesstime still holds the guess count and is
                    // added to the stored total.
                    win++;
                    lose--;
                    finish=true;
                    SaveScore(">");
                    guesstime=0;
                    lose=0;
                    win=0;
                    cursor=0;
                    // Reveals the secret in the slot images by mapping each digit to its drawable.
                    for(i=0;i<4;i++)
                    {
                        switch(Integer.parseInt(guessnbr.substring(i, i+1)))
                        {
                        case 0:
                            inbrs[i].setBackgroundResource(R.drawable.n0);
                            break;
                        case 1:
                            inbrs[i].setBackgroundResource(R.drawable.n1);
                            break;
                        case 2:
                            inbrs[i].setBackgroundResource(R.drawable.n2);
                            break;
                        case 3:
                            inbrs[i].setBackgroundResource(R.drawable.n3);
                            break;
                        case 4:
                            inbrs[i].setBackgroundResource(R.drawable.n4);
                            break;
                        case 5:
                            inbrs[i].setBackgroundResource(R.drawable.n5);
                            break;
                        case 6:
                            inbrs[i].setBackgroundResource(R.drawable.n6);
                            break;
                        case 7:
                            inbrs[i].setBackgroundResource(R.drawable.n7);
                            break;
                        case 8:
                            inbrs[i].setBackgroundResource(R.drawable.n8);
                            break;
                        case 9:
                            inbrs[i].setBackgroundResource(R.drawable.n9);
                            break;
                        }
                    }
                    iresultl.setBackgroundResource(R.drawable.success);
                    iresultr.setBackgroundResource(R.drawable.success);
                    inputbox.setBackgroundResource(R.drawable.inputbox_success);
                }
                else if(resultcount==9)
                {
                    // Ten guesses without a full match. The game is saved with zero changes and
                    // marker ">", so the loss counted when the game started stands and only the
                    // stored marker moves.
                    finish=true;
                    guesstime=0;
                    lose=0;
                    win=0;
                    SaveScore(">");
                    cursor=0;
                    ranking.setEnabled(true);
                    for(i=0;i<10;i++)
                        btn[i].setEnabled(false);
                    backspace.setEnabled(false);
                    // Reveals the secret the same way as on a win.
                    for(i=0;i<4;i++)
                    {
                        switch(Integer.parseInt(guessnbr.substring(i, i+1)))
                        {
                        case 0:
                            inbrs[i].setBackgroundResource(R.drawable.n0);
                            break;
                        case 1:
                            inbrs[i].setBackgroundResource(R.drawable.n1);
                            break;
                        case 2:
                            inbrs[i].setBackgroundResource(R.drawable.n2);
                            break;
                        case 3:
                            inbrs[i].setBackgroundResource(R.drawable.n3);
                            break;
                        case 4:
                            inbrs[i].setBackgroundResource(R.drawable.n4);
                            break;
                        case 5:
                            inbrs[i].setBackgroundResource(R.drawable.n5);
                            break;
                        case 6:
                            inbrs[i].setBackgroundResource(R.drawable.n6);
                            break;
                        case 7:
                            inbrs[i].setBackgroundResource(R.drawable.n7);
                            break;
                        case 8:
                            inbrs[i].setBackgroundResource(R.drawable.n8);
                            break;
                        case 9:
                            inbrs[i].setBackgroundResource(R.drawable.n9);
                            break;
                        }
                    }
                    iresultl.setBackgroundResource(R.drawable.fail);
                    iresultr.setBackgroundResource(R.drawable.fail);
                    inputbox.setBackgroundResource(R.drawable.inputbox_fail);
                }
                // Runs after every scored guess, whether it won, lost or missed. It resets the
                // entry state and disables submit until four new digits are in.
                digitsEntered=-1;
                nbr = "";
                submit.setEnabled(false);
            }
        });
        // Clears only the active slot, and only if it holds a digit. The cursor does not move, so
        // further presses on the now-empty slot change nothing.
        backspace.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {
                if(!number[cursor].equals("*"))
                {
                    number[cursor]="*";
                    inbrs[cursor].setBackgroundResource(R.drawable.blank);
                    digitsEntered--;
                    submit.setEnabled(false);
                }
            }
        });
        // Closing during a running game goes through FinishAsk, which records the outcome before
        // the activity finishes.
        Button close=(Button) findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {
                if(!finish)
                    FinishAsk("本局还未结束，如果退出会影响您的成绩，确认退出吗？");
                else
                    finish();
            }
        });
        // showDialog(3) creates the dialog through onCreateDialog the first time; onPrepareDialog
        // runs on every showing and fills in the rules layout.
        Button rule=(Button) findViewById(R.id.rule);
        rule.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {
                showDialog(3);
            }
        });
        // Shows a spinner, installs a main-looper handler and then starts RefreshScore. The
        // handler is assigned before the thread starts, so the thread finds it set.
        ranking=(Button) findViewById(R.id.ranking);
        ranking.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {
                final ProgressDialog pdialog=ProgressDialog.show( BullsAndCows.getInstance(), "","正在获取排名...", true );
                pdialog.setCancelable(true);
                handler=new Handler(Looper.getMainLooper())
                {
                    public void handleMessage(Message msg)
                    {
                        // Checks isShowing because a failed server lookup makes GetOnePageRanking
                        // post one message and RefreshScore then posts another; only the first
                        // dismisses the dialog and draws the page. If the user cancels the
                        // spinner, the redraw is skipped as well.
                        if(pdialog!=null&&pdialog.isShowing())
                        {
                            pdialog.dismiss();
                            // The notice is shown, but the page is still drawn behind it.
                            if(gamenbr<10)
                                MessageBox("至少玩过10局才能参与排名，您目前共玩了"+gamenbr+"局！");
                            ShowOnePageRanking();
                        }
                    }
                };
                RefreshScore();
            }
        });
        // With no game running, this starts a new one at once; during a game, RestartAsk asks
        // first.
        Button restart=(Button) findViewById(R.id.restart);
        restart.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {
                if(finish)
                {
                    guesstime=0;
                    lose=0;
                    win=0;
                    // Sets lose to 1 before saving, so every started game counts as a loss until a
                    // win undoes it with win 1 and lose -1.
                    lose++;
                    SaveScore("<");
                    guesstime=0;
                    lose=0;
                    win=0;
                    digitsEntered = -1;
                    nbr="";
                    number[0]="*";
                    number[1]="*";
                    number[2]="*";
                    number[3]="*";
                    cursor=0;
                    resultcount=-1;
                    // Marks a game as running, so close, back and restart now ask before acting.
                    finish=false;
                    submit.setEnabled(false);
                    ranking.setEnabled(false);
                    backspace.setEnabled(true);
                    bguanb[0].setEnabled(false);
                    bguanb[1].setEnabled(true);
                    bguanb[2].setEnabled(true);
                    bguanb[3].setEnabled(true);
                    // Draws a new secret. The record rows and slot images are cleared below and
                    // the keypad is re-enabled.
                    guessnbr=GenerateNbr();
                    for(int i=0;i<10;i++)
                    {
                        btn[i].setEnabled(true);
                        trecord[i].setText("");
                    }
                    backspace.setEnabled(true);
                    for(int i=0;i<4;i++)
                        inbrs[i].setBackgroundResource(R.drawable.blank);
                    iresultl.setBackgroundResource(R.drawable.blank);
                    iresultr.setBackgroundResource(R.drawable.blank);
                    inputbox.setBackgroundResource(R.drawable.listitem_bbs);
                    // Keeps the blocking socket work of UploadScore off the main thread.
                    new Thread()
                    {
                        public void run() 
                        {
                            UploadScore();
                        }
                    }.start();
                }
                else
                    RestartAsk("本局还未结束，如果重新开始会影响您的成绩，确认重新开始吗？");
            }
        });
        // The 0 key rejects the digit if any slot already holds it, which keeps the four digits
        // distinct. It counts the slot only if the slot was empty, so overwriting a filled slot
        // leaves digitsEntered unchanged.
        btn[0].setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                if(number[0].equals("0")||number[1].equals("0")||number[2].equals("0")||number[3].equals("0"))
                    return;
                if(number[cursor].equals("*"))
                    digitsEntered++;
                number[cursor]="0";
                inbrs[cursor].setBackgroundResource(R.drawable.n0);
                // Once all four slots are filled the cursor stays where it is and submit is
                // enabled. For example, with slots 5, *, 7, 2 and the cursor on slot 1, entering 3
                // raises digitsEntered from 2 to 3 and enables submit.
                if (digitsEntered == 3) 
                    submit.setEnabled(true);
                else 
                    SetCursor();
            }
        });
        // Keys 1 to 9 repeat the 0 key's steps, each with its own digit and drawable.
        btn[1].setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                if(number[0].equals("1")||number[1].equals("1")||number[2].equals("1")||number[3].equals("1"))
                    return;
                if(number[cursor].equals("*"))
                    digitsEntered++;
                number[cursor]="1";
                inbrs[cursor].setBackgroundResource(R.drawable.n1);
                if (digitsEntered == 3) 
                    submit.setEnabled(true);
                else      
                    SetCursor();
            }
        });
        btn[2].setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                if(number[0].equals("2")||number[1].equals("2")||number[2].equals("2")||number[3].equals("2"))
                    return;
                if(number[cursor].equals("*"))
                    digitsEntered++;
                number[cursor]="2";
                inbrs[cursor].setBackgroundResource(R.drawable.n2);
                if (digitsEntered == 3) 
                    submit.setEnabled(true);
                else     
                    SetCursor();
            }
        });
        btn[3].setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                if(number[0].equals("3")||number[1].equals("3")||number[2].equals("3")||number[3].equals("3"))
                    return;
                if(number[cursor].equals("*"))
                    digitsEntered++;
                number[cursor]="3";
                inbrs[cursor].setBackgroundResource(R.drawable.n3);
                if (digitsEntered == 3) 
                    submit.setEnabled(true);
                else     
                    SetCursor();
            }
        });
        btn[4].setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                if(number[0].equals("4")||number[1].equals("4")||number[2].equals("4")||number[3].equals("4"))
                    return;
                if(number[cursor].equals("*"))
                    digitsEntered++;
                number[cursor]="4";
                inbrs[cursor].setBackgroundResource(R.drawable.n4);
                if (digitsEntered == 3) 
                    submit.setEnabled(true);
                else     
                    SetCursor();
            }
        });
        btn[5].setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                if(number[0].equals("5")||number[1].equals("5")||number[2].equals("5")||number[3].equals("5"))
                    return;
                if(number[cursor].equals("*"))
                    digitsEntered++;
                number[cursor]="5";
                inbrs[cursor].setBackgroundResource(R.drawable.n5);
                if (digitsEntered == 3) 
                    submit.setEnabled(true);
                else     
                    SetCursor();
            }
        });
        btn[6].setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                if(number[0].equals("6")||number[1].equals("6")||number[2].equals("6")||number[3].equals("6"))
                    return;
                if(number[cursor].equals("*"))
                    digitsEntered++;
                number[cursor]="6";
                inbrs[cursor].setBackgroundResource(R.drawable.n6);
                if (digitsEntered == 3) 
                    submit.setEnabled(true);
                else    
                    SetCursor();
            }
        });
        btn[7].setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                if(number[0].equals("7")||number[1].equals("7")||number[2].equals("7")||number[3].equals("7"))
                    return;
                if(number[cursor].equals("*"))
                    digitsEntered++;
                number[cursor]="7";
                inbrs[cursor].setBackgroundResource(R.drawable.n7);
                if (digitsEntered == 3) 
                    submit.setEnabled(true);
                else     
                    SetCursor();
            }
        });
        btn[8].setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                if(number[0].equals("8")||number[1].equals("8")||number[2].equals("8")||number[3].equals("8"))
                    return;
                if(number[cursor].equals("*"))
                    digitsEntered++;
                number[cursor]="8";
                inbrs[cursor].setBackgroundResource(R.drawable.n8);
                if (digitsEntered == 3) 
                    submit.setEnabled(true);
                else    
                    SetCursor();
            }
        });
        btn[9].setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                if(number[0].equals("9")||number[1].equals("9")||number[2].equals("9")||number[3].equals("9"))
                    return;
                if(number[cursor].equals("*"))
                    digitsEntered++;
                number[cursor]="9";
                inbrs[cursor].setBackgroundResource(R.drawable.n9);
                if (digitsEntered == 3) 
                    submit.setEnabled(true);
                else     
                    SetCursor();
            }
        });
        
        // The keypad and backspace stay disabled until restart starts a game.
        for(i=0;i<10;i++)
            btn[i].setEnabled(false);
        backspace.setEnabled(false);
	}
	
	/**
	 * Back either closes the ranking screen by rebuilding the game view, or leaves the activity,
	 * asking first if a game is running. Returning true stops the default back handling.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
		    if(!rankingshown)
            {
                if(!finish)
                    FinishAsk("本局还未结束，如果退出会影响您的成绩，确认退出吗？");
                else
                    finish();
            }
            else
	        {
	            ShowGame();
	            // Cleared after ShowGame, so the next back press follows the game path.
	            rankingshown=false;
	        }
            return true;
        }
       // Keys other than back get the default handling.
       return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows a non-cancelable alert whose one button dismisses it. show does not block, so the
	 * caller's code keeps running while the alert is on screen.
	 */
	public void MessageBox(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
            .setCancelable(false)
            .setNegativeButton("确定", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface alertdialog, int id)
                {
                    alertdialog.dismiss();
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * On confirmation, saves zero changes with marker ">", which keeps the loss counted when the
     * game started, and then closes the activity. Cancel only dismisses the dialog.
     */
    public void FinishAsk(String msg)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
            .setCancelable(false)
            .setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface alertdialog, int id)
                {
                    alertdialog.dismiss();
                }
            })
            .setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface alertdialog, int id)
                {
                    alertdialog.dismiss();
                    guesstime=0;
                    lose=0;
                    win=0;
                    SaveScore(">");
                    finish();
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * On confirmation, adds one loss with marker "x". That loss is the provisional loss for the
     * game it starts, while the abandoned game's own loss stays recorded. The board is then reset
     * as restart does and a new secret is drawn.
     */
    public void RestartAsk(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
            .setCancelable(false)
            .setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface alertdialog, int id)
                {
                    alertdialog.dismiss();
                }
            })
            .setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface alertdialog, int id)
                {
                    alertdialog.dismiss();
                    guesstime=0;
                    lose=0;
                    win=0;
                    lose++;
                    SaveScore("x");
                    cursor=0;
                    digitsEntered = -1;
                    nbr="";
                    number[0]="*";
                    number[1]="*";
                    number[2]="*";
                    number[3]="*";
                    cursor=0;
                    resultcount=-1;
                    finish=false;
                    submit.setEnabled(false);
                    bguanb[0].setEnabled(false);
                    bguanb[1].setEnabled(true);
                    bguanb[2].setEnabled(true);
                    bguanb[3].setEnabled(true);
                    guessnbr=GenerateNbr();
                    for(int i=0;i<10;i++)
                    {
                        btn[i].setEnabled(true);
                        trecord[i].setText("");
                    }
                    backspace.setEnabled(true);
                    for(int i=0;i<4;i++)
                        inbrs[i].setBackgroundResource(R.drawable.blank);
                    iresultl.setBackgroundResource(R.drawable.blank);
                    iresultr.setBackgroundResource(R.drawable.blank);
                    inputbox.setBackgroundResource(R.drawable.listitem_bbs);
                    new Thread()
                    {
                        public void run() 
                        {
                            UploadScore();
                        }
                    }.start();
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }
	
	/**
	 * Reads the stored totals, adds the current win, lose and guesstime fields to them, rewrites
	 * the file and zeroes the three fields in finally, whatever happens. Callers pass one result's
	 * changes per call. Callers pass "<", ">" or "x" as type, and it is merged with the marker
	 * already stored.
	 */
	public void SaveScore(String type)
    {
        File f=new File("/data/data/Buddy.ZF/v4.ini");
        String swin;
        String slose;
        String sguesstime;
        FileReader fr=null;
        BufferedReader br=null;
        FileWriter fw=null;
        BufferedWriter bw=null;
        // The file holds five lines: user id, password, win total, loss total, and guess total
        // with its marker. The first two lines are rewritten from General.GetName on every save.
        String[] name=General.GetName();
        String userid=name[0];
        String password=name[1];
        // A new file, or a guess line with no marker, is treated as marker "o".
        String flag="o";
        try 
        {
            // A new file starts empty, so the totals written are the field values alone.
            if(!f.exists())
            {
                f.createNewFile();
            }
            else
            {
                fr=new FileReader(f);
                br=new BufferedReader(fr);
                // the first two lines hold the user id and password
                br.readLine();
                br.readLine();
                swin=br.readLine();
                slose=br.readLine();
                sguesstime=br.readLine();
                // Missing lines read as null and become empty strings before the marker and number
                // checks.
                if(swin==null)
                    swin="";
                if(slose==null)
                    slose="";
                if(sguesstime==null)
                    sguesstime="";
                // the guess count line ends with a one-character state marker
                if(sguesstime.contains("<"))
                {
                    // Removes the marker by dropping the last character; for example "12<" becomes
                    // "12" with flag "<".
                    sguesstime = sguesstime.substring(0, sguesstime.length()-1);
                    flag="<";
                }
                else if(sguesstime.contains(">"))
                {
                    sguesstime = sguesstime.substring(0, sguesstime.length()-1);
                    flag=">";
                }
                else if(sguesstime.contains("x"))
                {
                    sguesstime = sguesstime.substring(0, sguesstime.length()-1);
                    flag="x";
                }
                else if(sguesstime.contains("o"))
                {
                    sguesstime = sguesstime.substring(0, sguesstime.length()-1);
                    flag="o";
                }
                // If the win line contains any of these ten characters, all three values are
                // treated as encoded and pass through General.Decrypt and General.Decryptint
                // before being added. Otherwise they are parsed as plain integers.
                if(swin.contains("#")||swin.contains("r")||swin.contains("(")||swin.contains("l")||
                        swin.contains(";")||swin.contains("s")||swin.contains("t")||swin.contains("=")
                        ||swin.contains("c")||swin.contains("!"))
                {
                    
                    swin=General.Decrypt(swin);
                    slose=General.Decrypt(slose);
                    sguesstime=General.Decrypt(sguesstime);
                    if(swin.equals(""))
                        swin="0";
                    if(slose.equals(""))
                        slose="0";
                    win+=General.Decryptint(Integer.parseInt(swin));
                    lose+=General.Decryptint(Integer.parseInt(slose));
                    guesstime+=General.Decryptint(Integer.parseInt(sguesstime));
                }
                else
                {
                    if(swin.equals(""))
                        swin="0";
                    if(slose.equals(""))
                        slose="0";
                    win+=Integer.parseInt(swin);
                    lose+=Integer.parseInt(slose);
                    guesstime+=Integer.parseInt(sguesstime);
                }
                br.close();
                fr.close();
            }

            // Opening the FileWriter truncates the file, so until the write below completes the
            // totals exist only in the fields.
            fw=new FileWriter(f);
            bw=new BufferedWriter(fw);
            // The sums pass through General.Encryptint here; win and lose also pass through
            // General.Encrypt when they are written.
            win=General.Encryptint(win);
            lose=General.Encryptint(lose);
            guesstime=General.Encryptint(guesstime);
            sguesstime=General.Encrypt(Integer.toString(guesstime));
            // The stored flag and the new type choose the next marker. From "o", the type itself
            // is used. From "<", a ">" gives "o" and any other type gives "<". From ">", only "<"
            // changes it, to "x". From "x", ">" gives ">" and "x" stays "x". Combinations not
            // listed keep the string from the General.Encrypt call above, which has no marker.
            if(flag.equals("o"))
            {
                sguesstime=Integer.toString(guesstime)+type;
            }
            else if(flag.equals("<"))
            {
                if(type.equals("<"))
                    sguesstime=Integer.toString(guesstime)+"<";
                else if(type.equals(">"))
                    sguesstime=Integer.toString(guesstime)+"o";
                else if(type.equals("o"))
                    sguesstime=Integer.toString(guesstime)+"<";
                else if(type.equals("x"))
                    sguesstime=Integer.toString(guesstime)+"<";
            }
            else if(flag.equals(">"))
            {
                if(type.equals("<"))
                    sguesstime=Integer.toString(guesstime)+"x";
            }
            else if(flag.equals("x"))
            {
                if(type.equals(">"))
                    sguesstime=Integer.toString(guesstime)+">";
                else if(type.equals("x"))
                    sguesstime=Integer.toString(guesstime)+"x";
            }
            // Writes the five lines in the order the readers expect; the last line has no trailing
            // newline.
            bw.write(userid);
            bw.newLine();
            bw.write(password);
            bw.newLine();
            bw.write(General.Encrypt(Integer.toString(win)));
            bw.newLine();
            bw.write(General.Encrypt(Integer.toString(lose)));
            bw.newLine();
            bw.write(sguesstime);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Zeroing here makes the fields start from zero for the next result even if the file
            // could not be read or written.
            guesstime=0;
            lose=0;
            win=0;
            if(br!=null)
            {
                try 
                {
                    fr.close();
                }
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
            if(fr!=null)
            {
                try 
                {
                    br.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if(bw!=null)
            {
                try 
                {
                    bw.close();
                }
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
            if(fw!=null)
            {
                try 
                {
                    fw.close();
                }
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }
    }
	
	/**
	 * Uploads and then requests page 0 in that order on one thread, so the upload finishes before
	 * the ranking is asked for, and then wakes the handler.
	 */
	public void RefreshScore()
	{
	    new Thread()
	    {
	        public void run() 
	        {
	            UploadScore();
	            GetOnePageRanking(0);
	            if(handler!=null)
                {
                    Message msg=handler.obtainMessage();
                    handler.sendMessage(msg);
                }
	        }
	    }.start();
	}
	
	/**
	 * Moves the score file to a temporary name while the upload runs. A failure before a
	 * successful send moves it back; a successful send deletes it, so the next SaveScore starts a
	 * fresh tally from the field values.
	 */
	public void UploadScore()
    {
        Socket server = null;
        BufferedReader in = null;
        PrintWriter out = null;
        FileReader fr = null;
        BufferedReader br = null;
        String DPaddr = null;
        int DPport;
        File f=new File("/data/data/Buddy.ZF/v4.ini"); 
        // Without a score file there is nothing to send, and no connection is made.
        if(f.exists())
        {
            File ftmp=new File("/data/data/Buddy.ZF/v4.initmp");
            f.renameTo(ftmp);
            try 
            {
                // The first connection asks the directory server for two lines, a host and a port,
                // and then closes. A connection error or a port line that does not parse restores
                // the file and returns.
                server=new Socket("ranking.example",51700);
                server.setSoTimeout(30000);
                in= new BufferedReader(new InputStreamReader(server.getInputStream()));
                DPaddr=in.readLine();
                DPport=Integer.parseInt(in.readLine());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ftmp.renameTo(f);
                return;
            }
            finally
            {
                if(in!=null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e2)
                    {
                        e2.printStackTrace();
                    }
                }
                if(server!=null)
                {
                    try
                    {
                        server.close();
                    }
                    catch (IOException e2)
                    {
                        e2.printStackTrace();
                    }
                }
            }
            if(DPaddr==null)
            {
                ftmp.renameTo(f);
                return;
            }
            boolean uploaded=false;
            try
            {
                server=new Socket(DPaddr,DPport);
                server.setSoTimeout(30000);
                // Both streams use GBK encoding, and the PrintWriter flushes on every println.
                in= new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
                out= new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
                String messagein = in.readLine();
                // Sends only if the first line equals the fixed greeting string. Otherwise
                // uploaded stays false and the file is restored.
                if(messagein.equals("!@#%^DR422f"))
                {
                    out.println(11);//上传分数
                    fr=new FileReader(ftmp);
                    br=new BufferedReader(fr);
                    String userid=br.readLine();
                    String password=br.readLine();
                    String swin=br.readLine();
                    String slose=br.readLine();
                    String sguesstime=br.readLine();
                    if(swin==null)
                        swin="";
                    if(slose==null)
                        slose="";
                    if(sguesstime==null)
                        sguesstime="";
                    // Strips the marker like SaveScore does and, for encoded values, decodes them
                    // to plain integers. The server then receives plain numbers with the marker
                    // reattached to the guess total, for example "37>".
                    String flag="o";
                    if(sguesstime.contains("o"))
                    {
                        flag="o";
                        sguesstime = sguesstime.substring(0, sguesstime.length()-1);
                    }
                    else if(sguesstime.contains("<"))
                    {
                        flag="<";
                        sguesstime = sguesstime.substring(0, sguesstime.length()-1);
                    }
                    else if(sguesstime.contains(">"))
                    {
                        flag=">";
                        sguesstime = sguesstime.substring(0, sguesstime.length()-1);
                    }
                    else if(sguesstime.contains("x"))
                    {
                        flag="x";
                        sguesstime = sguesstime.substring(0, sguesstime.length()-1);
                    }
                    if(swin.contains("#")||swin.contains("r")||swin.contains("(")||swin.contains("l")||
                            swin.contains(";")||swin.contains("s")||swin.contains("t")||swin.contains("=")
                            ||swin.contains("c")||swin.contains("!"))
                    {
                        swin=General.Decrypt(swin);
                        slose=General.Decrypt(slose);
                        sguesstime=General.Decrypt(sguesstime);
                        if(swin.equals(""))
                            swin="0";
                        if(slose.equals(""))
                            slose="0";
                        swin=Integer.toString(General.Decryptint(Integer.parseInt(swin)));
                        slose=Integer.toString(General.Decryptint(Integer.parseInt(slose)));
                        sguesstime=Integer.toString(General.Decryptint(Integer.parseInt(sguesstime)));
                    }
                    if(swin.equals(""))
                        swin="0";
                    if(slose.equals(""))
                        slose="0";
                    sguesstime=sguesstime+flag;
                    out.println(userid);
                    out.println(password);
                    out.println(swin);
                    out.println(slose);
                    out.println(sguesstime);
                    // checkError flushes the writer and reports whether any write failed; a
                    // failure keeps the file for the next attempt.
                    uploaded=!out.checkError();
                }
            } 
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if(br!=null)
                {
                    try
                    {
                        br.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if(fr!=null)
                {
                    try
                    {
                        fr.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Runs after the file reader is closed, so the file is no longer open when it is
                // deleted or renamed back.
                if(uploaded)
                    ftmp.delete();
                else
                    ftmp.renameTo(f);
                if(in!=null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e2)
                    {
                        e2.printStackTrace();
                    }
                }
                if(out!=null)
                {
                    out.close();
                }
                if(server!=null)
                {
                    try
                    {
                        server.close();
                    }
                    catch (IOException e2)
                    {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Requests ranking page page (RefreshScore sends 0) and fills rankingpage, recordnbr, gamenbr
     * and the four column strings. It runs on a background thread, and ShowOnePageRanking reads
     * these fields after the handler message arrives.
     */
    public void GetOnePageRanking(int page)
    {
        Socket server = null;
        BufferedReader in = null;
        PrintWriter out=null;
        String DPaddr = null;
        int DPport;
        String[] name=General.GetName();
        String userid=name[0];
        String password=name[1];
        try
        {
            server=new Socket("ranking.example",51700);
            server.setSoTimeout(30000);
            in= new BufferedReader(new InputStreamReader(server.getInputStream()));
            DPaddr=in.readLine();
            DPport=Integer.parseInt(in.readLine());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The failure still posts a message so the waiting spinner closes, then returns
            // without fetching.
            if(handler!=null)
            {
                Message msg=handler.obtainMessage();
                handler.sendMessage(msg);
            }
            return;
        }
        finally
        {
            if(in!=null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
            if(server!=null)
            {
                try
                {
                    server.close();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
        }
        if(DPaddr==null)
        {
            if(handler!=null)
            {
                Message msg=handler.obtainMessage();
                handler.sendMessage(msg);
            }
            return;
        }
        try
        {
            int iranking=0;
            server=new Socket(DPaddr,DPport);
            server.setSoTimeout(30000);
            in= new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
            out= new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
            String messagein = in.readLine();
            if(messagein.equals("!@#%^DR422f"))
            {
                // Sends the request as four lines: command 12, the page number, the user id and
                // the password.
                out.println(12);
                out.println(page);
                out.println(userid);
                out.println(password);
                // The reply starts with three integer lines: the page actually served, the record
                // count and this user's game count.
                rankingpage = Integer.parseInt(in.readLine());
                recordnbr=Integer.parseInt(in.readLine());
                gamenbr=Integer.parseInt(in.readLine());
                if(recordnbr>0)
                {
                    // Each column arrives as a run of lines ended by a fixed sentinel line. Its
                    // first line becomes the header and each further line is appended until the
                    // sentinel.
                    messagein = in.readLine();
                    if(messagein==null)
                    {}
                    else if(messagein.equals("eo*f#$%c91"))
                    {}
                    else
                    {
                        // suser and sranking are reset only here, when a header line arrives.
                        suser = messagein+"\n";
                        sranking = "排名\n";
                    }
                    messagein = in.readLine();
                    // Ranks count from (rankingpage - 1) * 20, so on page 3 the first listed user
                    // is numbered 41.
                    iranking=(rankingpage - 1) * 20;
                    while(!messagein.equals("eo*f#$%c91"))
                    {
                        suser = suser+"\n"+messagein;
                        messagein = in.readLine();
                        iranking++;
                        sranking = sranking+"\n"+iranking;
                    }
                    // The average-time column follows the same header-then-lines pattern.
                    messagein = in.readLine();
                    if(messagein==null)
                    {}
                    else if(messagein.equals("eo*f#$%c91"))
                    {}
                    else
                        savgtime = messagein+"\n";
                    messagein = in.readLine();
                    while(!messagein.equals("eo*f#$%c91"))
                    {
                        savgtime = savgtime+"\n"+messagein;
                        messagein = in.readLine();
                    }
                    // The games-played column follows the same pattern.
                    messagein = in.readLine();
                    if(messagein==null)
                    {}
                    else if(messagein.equals("eo*f#$%c91"))
                    {}
                    else
                        sgamenbr = messagein+"\n";
                    messagein = in.readLine();
                    while(!messagein.equals("eo*f#$%c91"))
                    {
                        sgamenbr = sgamenbr+"\n"+messagein;
                        messagein = in.readLine();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // On an error, the fields keep whatever was parsed before it.
            e.printStackTrace();
        }
        finally
        {
            if(in!=null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
            if(out!=null)
            {
                out.close();
            }
            if(server!=null)
            {
                try
                {
                    server.close();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Replaces the game layout with the ranking layout and fills the four columns from the
     * strings. Each page button shows a spinner, installs a new handler and fetches on a thread;
     * the handler then redraws this screen by calling this method again.
     */
    public void ShowOnePageRanking()
    {
        setContentView(R.layout.ranking);
        TextView tranking=(TextView) findViewById(R.id.ranking);
        tranking.setText(sranking);
        TextView tuser=(TextView) findViewById(R.id.user);
        tuser.setText(suser);
        TextView tavgtime=(TextView) findViewById(R.id.averagetime);
        tavgtime.setText(savgtime);
        TextView tgamenbr=(TextView) findViewById(R.id.gamenbr);
        tgamenbr.setText(sgamenbr);
        Button prepage=(Button) findViewById(R.id.prepage);
        prepage.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v) 
            {
                final ProgressDialog pdialog=ProgressDialog.show( BullsAndCows.getInstance(), "","正在获取排名...", true );
                pdialog.setCancelable(true);
                handler=new Handler(Looper.getMainLooper())
                {
                    public void handleMessage(Message msg)
                    {
                        pdialog.dismiss();
                        ShowOnePageRanking();
                    }
                };
                new Thread()
                {
                    public void run()
                    {
                        // Fetches only when there is an earlier page, but still posts the message
                        // so the spinner closes and the screen is redrawn with the same data.
                        if(rankingpage>1)
                        {
                            rankingpage--;
                            GetOnePageRanking(rankingpage);
                        }
                        if(handler!=null)
                        {
                            Message msg=handler.obtainMessage();
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        });
        Button nextpage=(Button) findViewById(R.id.nextpage);
        nextpage.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v) 
            {
                final ProgressDialog pdialog=ProgressDialog.show(BullsAndCows.getInstance(), "","正在获取排名...", true );
                pdialog.setCancelable(true);
                handler=new Handler(Looper.getMainLooper())
                {
                    public void handleMessage(Message msg)
                    {
                        pdialog.dismiss();
                        ShowOnePageRanking();
                    }
                };
                new Thread()
                {
                    public void run() 
                    {
                        // Asks for the next page; the page number in the reply then replaces
                        // rankingpage.
                        rankingpage++;
                        GetOnePageRanking(rankingpage);
                        if(handler!=null)
                        {
                            Message msg=handler.obtainMessage();
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        });
        Button firstpage=(Button) findViewById(R.id.firstpage);
        firstpage.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v) 
            {
                final ProgressDialog pdialog=ProgressDialog.show( BullsAndCows.getInstance(), "","正在获取排名...", true );
                pdialog.setCancelable(true);
                handler=new Handler(Looper.getMainLooper())
                {
                    public void handleMessage(Message msg)
                    {
                        pdialog.dismiss();
                        ShowOnePageRanking();
                    }
                };
                new Thread()
                {
                    public void run() 
                    {
                        // Skips the fetch when page 1 is already shown, but still posts to close
                        // the spinner.
                        if(rankingpage!=1)
                        {
                            rankingpage=1;
                            GetOnePageRanking(rankingpage);
                        }
                        if(handler!=null)
                        {
                            Message msg=handler.obtainMessage();
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        });
        Button lastpage=(Button) findViewById(R.id.lastpage);
        lastpage.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v) 
            {
                final ProgressDialog pdialog=ProgressDialog.show( BullsAndCows.getInstance(), "","正在获取排名...", true );
                pdialog.setCancelable(true);
                handler=new Handler(Looper.getMainLooper())
                {
                    public void handleMessage(Message msg)
                    {
                        pdialog.dismiss();
                        ShowOnePageRanking();
                    }
                };
                new Thread()
                {
                    public void run()
                    {
                        // Sends a very large page number; rankingpage is then replaced by the page
                        // number read from the reply.
                        rankingpage=99999999;
                        GetOnePageRanking(rankingpage);
                        if(handler!=null)
                        {
                            Message msg=handler.obtainMessage();
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        });
        // Returns to the game by rebuilding its views.
        Button close=(Button) findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v) 
            {
                ShowGame();
                rankingshown=false;
            }
        });
        // Lets the back key return to the game instead of closing the activity.
        rankingshown=true;
    }
    
    /**
     * Draws random digits from 0 to 9, since Math.random()*10 truncates to that range, and skips
     * any digit already taken until four are collected. For example, draws 3, 7, 3, 0, 5 give
     * "3705".
     */
    public String GenerateNbr()
    {
        String nbr="";
        int n=0;
        while(n<4)
        {
            int r=(int) (Math.random()*10);
            if(nbr.contains(Integer.toString(r)))
                continue;
            nbr=nbr+r;
            n++;
        }
        return nbr;
    }
    
    /**
     * Reports a reward of m on its own thread: a directory lookup, the greeting check, then
     * command 26 with the user id, password and m. No reply is read, and failures are only
     * printed.
     */
    public void UploadWinMoney(final int m)
    {
        new Thread()
        {
            public void run() 
            {
                Socket server = null;
                BufferedReader in = null;
                PrintWriter out=null;
                String DPaddr = null;
                int DPport;
                String[] name=General.GetName();
                String userid=name[0];
                String password=name[1];
                try
                {
                    server=new Socket("ranking.example",51700);
                    server.setSoTimeout(30000);
                    in= new BufferedReader(new InputStreamReader(server.getInputStream()));
                    DPaddr=in.readLine();
                    DPport=Integer.parseInt(in.readLine());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return;
                }
                finally
                {
                    if(in!=null)
                    {
                        try
                        {
                            in.close();
                        }
                        catch (IOException e2)
                        {
                            e2.printStackTrace();
                        }
                    }
                    if(server!=null)
                    {
                        try
                        {
                            server.close();
                        }
                        catch (IOException e2)
                        {
                            e2.printStackTrace();
                        }
                    }
                }
                // Connects only if the lookup returned a host.
                if(DPaddr!=null)
                {
                    try
                    {
                        server=new Socket(DPaddr,DPport);
                        server.setSoTimeout(30000);
                        in= new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
                        out= new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
                        String messagein = in.readLine();
                        if(messagein.equals("!@#%^DR422f"))
                        {
                            out.println(26);//赢取体力
                            out.println(userid);
                            out.println(password);
                            out.println(m);
                        }
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if(in!=null)
                        {
                            try
                            {
                                in.close();
                            }
                            catch (IOException e2)
                            {
                                e2.printStackTrace();
                            }
                        }
                        if(out!=null)
                            out.close();
                        if(server!=null)
                        {
                            try
                            {
                                server.close();
                            }
                            catch (IOException e2)
                            {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();
    }
    
    /**
     * Creates the same untitled dialog with the soft keyboard hidden for every id; onPrepareDialog
     * supplies the content.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return dialog;
    }
    
    /**
     * Runs on each showing. Only id 3 gets content, the rules layout with an OK button that
     * dismisses it. The dismiss listener swaps in an empty layout, so the rules layout is set
     * again the next time it is shown.
     */
    protected void onPrepareDialog(int dialogid, final Dialog dialog) 
    {
        switch(dialogid)
        {
        case 3:
            dialog.setContentView(R.layout.bacrule_dialog);
            Button ok=(Button)dialog.findViewById(R.id.ok);
            ok.setOnClickListener(new OnClickListener()
            {
                public void onClick(View arg0) 
                {
                    dialog.dismiss();
                }
            });
            break;
        }
        dialog.setOnDismissListener(new OnDismissListener()
        {
            public void onDismiss(DialogInterface arg0) 
            {
               dialog.setContentView(R.layout.blank);
               System.gc();
            }
        });
    }
    
    /**
     * Moves the cursor forward cyclically, up to three steps, and stops at the first empty slot,
     * making that slot's button the disabled one. It is called only while fewer than four slots
     * are filled, so one of the other three slots is empty and three steps are enough. For
     * example, after filling slot 3 with slots 1, *, 5, 8, it steps to 0 (filled) and stops at 1.
     */
    public void SetCursor()
    {
        cursor++;
        if(cursor>3)
            cursor=0;
        if(number[cursor].equals("*"))
        {
            bguanb[0].setEnabled(true);
            bguanb[1].setEnabled(true);
            bguanb[2].setEnabled(true);
            bguanb[3].setEnabled(true);
            bguanb[cursor].setEnabled(false);
        }
        else
        {
            cursor++;
            if(cursor>3)
                cursor=0;
            if(number[cursor].equals("*"))
            {
                bguanb[0].setEnabled(true);
                bguanb[1].setEnabled(true);
                bguanb[2].setEnabled(true);
                bguanb[3].setEnabled(true);
                bguanb[cursor].setEnabled(false);
            }
            else
            {
                cursor++;
                if(cursor>3)
                    cursor=0;
                if(number[cursor].equals("*"))
                {
                    bguanb[0].setEnabled(true);
                    bguanb[1].setEnabled(true);
                    bguanb[2].setEnabled(true);
                    bguanb[3].setEnabled(true);
                    bguanb[cursor].setEnabled(false);
                }
            }
        }
    }
}
