/*
 * Runs one timed quiz round of twelve questions on a single screen. onCreate shows a random
 * introduction and starts a background load in intialiseQuestionSet, which picks the questions and
 * then starts a one-second timer. Each tick is handed to the UI thread through mHandler, where it
 * counts down, shows the first question, keeps the game song going and adds a second to
 * timeCounter. A tap on any of the four coloured answers goes through onAnswerClick to
 * checkAnswers, which queues hide, feedback and show Runnables on mHandler and advances
 * gameQuestionIndex only on a right answer. After the twelfth right answer the timer stops, the
 * answer rows turn into tweet and close buttons, and the time goes to tracking and, if the player
 * agrees, to a leaderboard.
 */
package com.welrazo.android.bamboozle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.omniture.AppMeasurement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.welrazo.android.bamboozle.dao.IntroductionDataAdapter;
import com.welrazo.android.bamboozle.dao.ProductDataAdapter;
import com.welrazo.android.bamboozle.dao.QuestionDataAdapter;
import com.welrazo.android.bamboozle.dao.QuestionSetDataAdapter;
import com.welrazo.android.bamboozle.dao.QuestionSetLeaderBoardDataAdapter;
import com.welrazo.android.bamboozle.dao.WrongResponseDataAdapter;
import com.welrazo.android.bamboozle.domain.Introduction;
import com.welrazo.android.bamboozle.domain.Product;
import com.welrazo.android.bamboozle.domain.Question;
import com.welrazo.android.bamboozle.domain.QuestionSet;
import com.welrazo.android.bamboozle.domain.QuestionSetLeaderBoard;
import com.welrazo.android.bamboozle.domain.WrongResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Play extends Activity  {
	
	/**
	 * The "too few questions" check and the pick loop in intialiseQuestionSet read this, and
	 * checkAnswers treats the index before it as the last question. The tweet's text says 12.
	 */
	private static final int NO_OF_QUESTIONS_FOR_THE_GAME = 12;
	/**
	 * Created on the loading thread in intialiseQuestionSet and used only there.
	 */
	private QuestionSetDataAdapter dbQuestionSetHelper;
	/**
	 * Given a new adapter in the usage reset and again on every right answer in checkAnswers,
	 * which stores the question's last-used date through it.
	 */
	private QuestionDataAdapter dbQuestionHelper;
	private IntroductionDataAdapter dbIntroductionAdapter;
	/**
	 * Replaced on each wrong answer in checkAnswers and read there for the list of wrong-answer
	 * texts.
	 */
	private WrongResponseDataAdapter dbWrongResponseAdapter;
	
	/**
	 * Set only by the Yes branch of the quit dialog. Once it is set, a timer tick that is already
	 * queued no longer creates a game-song player.
	 */
	boolean exitingApp = false;
	/**
	 * In-memory copy of the "sound" preference from the "play" store. It gates every
	 * MediaPlayer.create call, and the quit dialog clears it only in memory.
	 */
	boolean sound = true;
	/**
	 * Holds the most recent AppMeasurement. Each tracking method builds a fresh one and overwrites
	 * this field.
	 */
	private AppMeasurement s;
	/**
	 * Text of the wrong response picked in checkAnswers, shown by mWrongAnswerRunnable above the
	 * penalty line.
	 */
	String questionText = "";
	
	/**
	 * Ticks left before the first question. The tick shows 4, 3, 2 and 1 on the tap-here button,
	 * decrementing each time, then takes the game branch once it reaches 0, where it is held.
	 */
	int intialCountdown = 4;
	/**
	 * Index into gameQuestions of the question on screen, from 0 to 11. checkAnswers is its only
	 * writer and moves it by one per right answer.
	 */
	int gameQuestionIndex = 0;
	/**
	 * Elapsed game time in milliseconds: 1000 per tick once the countdown is over, plus 4000 per
	 * wrong answer. The time string, leaderboard score, tweet and tracking value are all derived
	 * from it.
	 */
	int timeCounter = 0;
	
	/**
	 * False until the first tick after the countdown has filled the answers and shown the answer
	 * layout, so that work runs only once.
	 */
	boolean questionLoadOnZero = false;
	
	//for the final game
	String time;
	//holds the questions used for the game - between [0] and [11]
	List<Question> gameQuestions = new ArrayList<Question>();
	//true while the activity is paused
	boolean gameOnPause = false;
	
	/**
	 * Shared by onCreate for the introduction, populateQuestionAnswers for the answer order and
	 * checkAnswers for the wrong response. onCreate replaces it with a new Random.
	 */
	Random rand = new Random();
	
	/**
	 * Fetched again by each show and wrong-answer Runnable before its background is swapped.
	 */
	LinearLayout main_lin_layout; // layout holding whole of the play screen 
	
	//question and answer buttons
	TextView question; 
	/**
	 * Serves both as the status line (countdown, question number and time) and as the quit button
	 * handled by onPlayTapHereClick.
	 */
	Button tapHereButton; 
	
	//Answer buttons
	Button redAnswerButton,greenAnswerButton,yellowAnswerButton,blueAnswerButton;
	
	//Play audio and pass time
	private Handler mHandler = new Handler();
	/**
	 * Its single background thread runs mTimerTask. The task only posts to mHandler, so all view
	 * work stays on the UI thread, where mHandler was created at field initialisation.
	 */
	Timer timer = new Timer();
	/**
	 * Set by doTimerTask. It is cancelled after the last right answer and on quit, which stops
	 * further ticks and so freezes timeCounter.
	 */
	TimerTask mTimerTask;
    
	//correct, wrong and game song for questions audio
	MediaPlayer gameSongMediaPlayer, correctWrongMediaPlayer;
	
	/**
	 * The answer view tapped last. onAnswerClick disables it and the show Runnables enable it
	 * again; while it is null or enabled, a new tap is accepted.
	 */
	View onClickView;
	
	/**
	 * Posted on quit to stop the game song on the UI thread. It does not release the player.
	 */
	private Runnable mStopSoundRunnable = new Runnable() {
		public void run() {			
			if (gameSongMediaPlayer != null && gameSongMediaPlayer.isPlaying()) {
				gameSongMediaPlayer.stop();	
			}
		}
	};
	
	/**
	 * Posted whenever sound changes, in onCreate and onSoundClick. It shows the sound or mute
	 * image and, when muted, stops the song. The stopped player is kept, and a later tick with
	 * sound on replaces it.
	 */
	private Runnable mUpdateSoundRunnable = new Runnable() {
		public void run() {
			
			//set the sound or mute image
			ImageButton rtImageButton = (ImageButton) findViewById(R.id.playSoundbutton);	
			rtImageButton.setBackgroundColor(Color.TRANSPARENT);
			//set the button picture			
			if (isSound()) {
				rtImageButton.setImageResource(R.drawable.soundbutton);
			} else {
				if (gameSongMediaPlayer != null && gameSongMediaPlayer.isPlaying()) {
					gameSongMediaPlayer.stop();	
				}
				rtImageButton.setImageResource(R.drawable.mutebutton);				
			}
		}
	};

	/**
	 * Each hide Runnable hides the three colours other than the one named, leaving the tapped
	 * answer on screen beside the feedback text.
	 */
	private Runnable mHideRedRunnable = new Runnable() {
		public void run() {
			hideGreenRow();
			hideYellowRow();				
			hideBlueRow();
		}
	};
	
	/**
	 * Each show Runnable runs 1000 ms after a tap. It resets the background a wrong answer
	 * replaced, puts back the current question's text, shows the three rows its hide twin removed
	 * and re-enables the tapped view. After a right answer gameQuestionIndex has already moved on,
	 * so the text shown is the next question's.
	 */
	private Runnable mShowRedRunnable = new Runnable() {
		public void run() {
			//set the game screen image
			main_lin_layout = (LinearLayout) findViewById(R.id.play_lin_layout);		
			main_lin_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gameplaybackground));
			
			// No show Runnable is posted after the last answer, so the index read here stays
			// within the twelve questions.
			Question currentQuestion = gameQuestions.get(gameQuestionIndex);

			question.setText(currentQuestion.getQuestionText());
			showGreenRow();				
			showYellowRow();				
			showBlueRow();
			if(onClickView != null){
				onClickView.setEnabled(true);
			}
		}
	};
	
	
	private Runnable mHideGreenRunnable = new Runnable() {
		public void run() {
			hideRedRow();
			hideYellowRow();				
			hideBlueRow();
		}
	};
	
	/**
	 * Green counterpart of mShowRedRunnable. All four show Runnables need to stay in step, since
	 * any one of them can be the one that re-enables the tapped view.
	 */
	private Runnable mShowGreenRunnable = new Runnable() {
		public void run() {
			main_lin_layout = (LinearLayout) findViewById(R.id.play_lin_layout);		
			main_lin_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gameplaybackground));
			
			Question currentQuestion = gameQuestions.get(gameQuestionIndex);
			question.setText(currentQuestion.getQuestionText());
			showRedRow();
			showYellowRow();
			showBlueRow();
			
			if(onClickView != null){
				onClickView.setEnabled(true);
			}
		}
	};
	
	private Runnable mHideYellowRunnable = new Runnable() {
		public void run() {
			hideRedRow();
			hideGreenRow();				
			hideBlueRow();
		}
	};
	
	private Runnable mShowYellowRunnable = new Runnable() {
		public void run() {
			main_lin_layout = (LinearLayout) findViewById(R.id.play_lin_layout);		
			main_lin_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gameplaybackground));
			
			Question currentQuestion = gameQuestions.get(gameQuestionIndex);
			question.setText(currentQuestion.getQuestionText());
			showRedRow();
			showGreenRow();
			showBlueRow();
			
			if(onClickView != null){
				onClickView.setEnabled(true);
			}
		}
	};
	
	private Runnable mHideBlueRunnable = new Runnable() {
		public void run() {
			hideRedRow();
			hideYellowRow();				
			hideGreenRow();
		}
	};
	
	private Runnable mShowBlueRunnable = new Runnable() {
		public void run() {
			main_lin_layout = (LinearLayout) findViewById(R.id.play_lin_layout);		
			main_lin_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gameplaybackground));
			
			Question currentQuestion = gameQuestions.get(gameQuestionIndex);
			question.setText(currentQuestion.getQuestionText());
			showRedRow();
			showYellowRow();
			showGreenRow();
			
			if(onClickView != null){
				onClickView.setEnabled(true);
			}
		}
	};
	
	/**
	 * Runs on the UI thread right after the hide Runnable, so the penalty is added to timeCounter
	 * there rather than on the click path. With the 1000 the next tick adds, the counter moves
	 * 5000 ms in that second: 20000 becomes 25000.
	 */
	private Runnable mWrongAnswerRunnable = new Runnable() {
		public void run() {
			main_lin_layout = (LinearLayout) findViewById(R.id.play_lin_layout);
			main_lin_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.wronganswerbackground));
			
			// questionText already holds the chosen wrong response here, because checkAnswers sets
			// it before posting this Runnable.
			question.setText(Html.fromHtml("<font color='black'>" + questionText + "<br />5 seconds penalty!</font>"));
			
			timeCounter = timeCounter + 4000;
		}
	};
	
	/**
	 * Shown during the second between a right answer and the next question.
	 */
	private Runnable mCorrectAnswerRunnable = new Runnable() {
		public void run() {
			question.setText("Correct!");
		}
	};
	
	/**
	 * Posted 1000 ms after a right answer, after gameQuestionIndex has moved on. It updates the
	 * status line at once instead of waiting for the next tick, then refills the four answers in a
	 * new random order.
	 */
	private Runnable mNewQuestionRunnable = new Runnable() {
		public void run() {
			
			// gameQuestionIndex+1 gives a one-based number; index 4 shows "Question 5 of 12".
			tapHereButton.setText(Html.fromHtml("<font color='black'>Question " + (gameQuestionIndex+1) + " of "+gameQuestions.size()+"<b><br />Time: " + time + "<br />Quit? Tap here...<b/></font>"));
			
			Question gameQuestion = gameQuestions.get(gameQuestionIndex);				
			question.setText(gameQuestion.getQuestionText());
			
			populateQuestionAnswers(gameQuestion);
		}
	};
	
	/**
	 * Posted 1000 ms after the last right answer. Red and blue are hidden, while green and yellow
	 * are emptied and refilled with a tweet button and a close button, so the answer table becomes
	 * the end menu.
	 */
	private Runnable mGameFinishedRunnable = new Runnable() {
		public void run() {
			
			hideRedRow();				
			hideBlueRow();
			if (gameSongMediaPlayer != null && gameSongMediaPlayer.isPlaying()) {
				gameSongMediaPlayer.stop();	
			}
			//Bottom left corner button table
			TableLayout questionsTable = (TableLayout) findViewById(R.id.playBottomLeftTableId);	
			questionsTable.setVisibility(View.GONE);
			
			//Green row -> twitter button
			TableRow greenButtonRow = (TableRow)findViewById(R.id.answerTable2GreenRow);
			// removeAllViews drops this row's answer views, so the green answer can no longer be
			// tapped.
			greenButtonRow.removeAllViews();
			greenButtonRow.setOrientation(LinearLayout.VERTICAL);
		    ImageButton tweetImageButton = new ImageButton(Play.this);
		    tweetImageButton.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		    tweetImageButton.setBackgroundColor(Color.TRANSPARENT);
		    tweetImageButton.setImageResource(R.drawable.twitter2); 
		    tweetImageButton.setClickable(true);
		    tweetImageButton.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {	 
					 // Disabling the button means each tap sends at most one tweet.
					 v.setEnabled(false);
					 tweetGameTime();
				 }
			});  
		    greenButtonRow.addView(tweetImageButton);
		    greenButtonRow.setVisibility(View.VISIBLE);
							
			//Yellow row -> exit button
			TableRow yellowButtonRow = (TableRow)findViewById(R.id.answerTable2YellowRow);
			yellowButtonRow.removeAllViews();
			yellowButtonRow.setOrientation(LinearLayout.VERTICAL);
			ImageButton rtImageButton = new ImageButton(Play.this);	
			rtImageButton.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		    rtImageButton.setBackgroundColor(Color.TRANSPARENT);
		    rtImageButton.setImageResource(R.drawable.closered);
		    rtImageButton.setClickable(true);
		    rtImageButton.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {	 
					 // Closes without the quit dialog, since the game is already over.
					 finish();
				 }
			});  
		    yellowButtonRow.addView(rtImageButton);
			yellowButtonRow.setVisibility(View.VISIBLE);
			
			// time still holds the value computed by the last tick before the timer was cancelled.
			tapHereButton.setText(Html.fromHtml("<font color='black'>Finished!<b><br />Time: " + time + "<br />Quit? Tap here...<b/></font>"));
			question.setText(Html.fromHtml("You finished with a time<br />of: " + time ));
		}
	};
	
	public boolean isSound() {
		return sound;
	}

	public void setSound(boolean sound) {
		this.sound = sound;
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
        onPageLoad("Bamboozle Play");
        checkforAdFreeProduct();
		// The "sound" value is read with default true and written straight back, so the key exists
		// after the first game.
		SharedPreferences playSound = getSharedPreferences("play", 0);
        SharedPreferences.Editor editor = playSound.edit();
        sound = playSound.getBoolean("sound", true);
        editor.putBoolean("sound", sound);
        editor.commit();             
        //update the sound button image
        mHandler.post(mUpdateSoundRunnable);		
		// One introduction is picked at random. nextInt needs a positive bound, so at least one
		// introduction row must exist.
		dbIntroductionAdapter = new IntroductionDataAdapter(this);
		List<Introduction> introductions = dbIntroductionAdapter.fetchAllIntroductions();
		rand = new Random();
		int randomNum = rand.nextInt(introductions.size());
		String introductionText = introductions.get(randomNum).getText();
		//show the question
        question = (TextView) findViewById(R.id.playQuestionTextView);
        question.setText(introductionText);
        //tap here button
        tapHereButton = (Button) findViewById(R.id.playTapHereButton); 
        // The initial 5 is followed by the countdown ticks showing 4, 3, 2 and 1.
        tapHereButton.setText(Html.fromHtml("<font color='black'>Get ready! <b><br />Starting in 5...<br />Quit? Tap here...<b/></font>"));
        //hide the answers
        LinearLayout redImageRow = (LinearLayout) findViewById(R.id.play_lin_layout_answer);
        // The answers stay hidden until the first tick after the countdown makes them visible.
        redImageRow.setVisibility(View.INVISIBLE);
        //Introductory voice for first 5 seconds
		if(sound){
			// The introductory clip uses the same player as the answer sounds, so the first answer
			// sound releases it.
			correctWrongMediaPlayer = MediaPlayer.create(this, R.raw.vocal);
			if (correctWrongMediaPlayer != null) {
				correctWrongMediaPlayer.start();
			}
		}

		// Called last because the timer it finally starts drives the views fetched above.
		intialiseQuestionSet();
	}	
			
	/**
	 * Every 1000 ms from a 500 ms start, the Timer thread posts a Runnable with a further 1000 ms
	 * delay to mHandler, so each tick's view work runs on the UI thread about 1.5 s, 2.5 s and so
	 * on after the call. It is called once, from the loading thread, after gameQuestions is
	 * filled.
	 */
	public void doTimerTask(){
	    mTimerTask = new TimerTask() {
	        public void run() {
	            mHandler.postDelayed(new Runnable() {
	                public void run() {
	                	tapHereButton = (Button) findViewById(R.id.playTapHereButton); 
	                	
	                	if(intialCountdown > 0){
	                		tapHereButton.setText(Html.fromHtml("<font color='black'>Get ready! <b><br />Starting in " + intialCountdown + "...<br />Quit? Tap here...<b/></font>")); 
	                		intialCountdown--;
	                	}else if(intialCountdown < 1){
	                		//Display time
	                		int seconds = timeCounter / 1000;
	                		int minutes = seconds / 60;
	                		seconds = seconds % 60;
	                		// Worked cases: 42000 ms gives "42s"; 65000 gives minutes 1 and
	                		// seconds 5, so "1:05"; 75000 gives "1:15". At 59000 ms seconds is 59
	                		// and minutes 0, so onlySeconds is false and the result is "0:59".
	                		boolean onlySeconds = seconds < 59 & minutes < 1;
	                		if (onlySeconds){
	                			time = (seconds) + "s";
	                		}else if(seconds<10){
	                			time = minutes + ":0" +(seconds);
	                		}
	                		else{
	                			time = minutes + ":" +(seconds);
	                		}
	                		
	                		// The first tick after the countdown starts the song, fills and shows
	                		// the answers for gameQuestions[0], and sets questionLoadOnZero so
	                		// later ticks skip this block.
	                		if(!questionLoadOnZero){
	                			//on loading of the first question turn the sound on
	    						if(sound && !gameOnPause){
	    							gameSongMediaPlayer = MediaPlayer.create(Play.this, R.raw.gamesong);
	    							if (gameSongMediaPlayer != null) {
	    								gameSongMediaPlayer.start();
	    							}
	    						}
	                			question = (TextView) findViewById(R.id.playQuestionTextView);	                		
	                			Question gameQuestion = gameQuestions.get(0);
	                			
	                			//populate the buttons
	                			populateQuestionAnswers(gameQuestion);
	                			
	                			//question text
	                			question.setText(gameQuestions.get(0).getQuestionText());
	                			
	                			//show the answers
	        	                LinearLayout redImageRow = (LinearLayout) findViewById(R.id.play_lin_layout_answer);
	        	                redImageRow.setVisibility(View.VISIBLE);
	                			
	        	                //the first question is only loaded once
	        	                questionLoadOnZero = true;
	                		}
												
							//restart the game song if it is not playing
							if(sound && !gameOnPause && !exitingApp){
								// A stopped MediaPlayer needs prepare() before start(), so it is
								// released and a new player is created instead. Nothing is created
								// while sound is off, the activity is paused or the player is quitting.
								if(gameSongMediaPlayer !=null){
									// This branch loops the song: once the track ends, the next
									// tick sees isPlaying false and starts a fresh player. It also
									// resumes the song after it was stopped by muting.
									if(!gameSongMediaPlayer.isPlaying()){
										if(gameSongMediaPlayer != null){
											gameSongMediaPlayer.release();
											gameSongMediaPlayer = null;		        				
										}
										gameSongMediaPlayer = MediaPlayer.create(Play.this, R.raw.gamesong);
			 							if (gameSongMediaPlayer != null) {
												gameSongMediaPlayer.start();
										}
									}
								}
								else if(!exitingApp){
										// A null player means onPause released it or no song has
										// started yet, so the first tick after resuming creates
										// one.
										gameSongMediaPlayer = MediaPlayer.create(Play.this, R.raw.gamesong);
			 							if (gameSongMediaPlayer != null) {
			 								gameSongMediaPlayer.start();
			 							}
								}							     
							}
	                    	            
	                		// The status line is rewritten on every tick so the shown time follows
	                		// timeCounter. The first game tick shows "0s" and only then moves
	                		// timeCounter to 1000.
	                		tapHereButton.setText(Html.fromHtml("<font color='black'>Question " + (gameQuestionIndex+1) + " of "+gameQuestions.size()+"<b><br />Time: " + time + "<br />Quit? Tap here...<b/></font>"));
	                		intialCountdown = 0;
	                		timeCounter = timeCounter + 1000;                
	                	}	 
	                }
	            }, 1000);
	        }};

	    timer.schedule(mTimerTask, 500, 1000); 
	}

	/**
	 * Reads questionSetId from the launching Intent's extras, so the activity must be started with
	 * that int. The work runs on a new thread behind a non-cancellable progress dialog, which is
	 * dismissed once the questions are chosen and the timer is scheduled.
	 */
	private void intialiseQuestionSet() {
		Intent i = getIntent();
		final int questionSetId = i.getExtras().getInt("questionSetId");
              
        final ProgressDialog pd = ProgressDialog.show(this, "Please Wait...",
        		"Preparing Quiz pack... ", true, false);

		new Thread(new Runnable() {
			public void run() {
				//get all the questions out from the question set by id
		        dbQuestionSetHelper = new QuestionSetDataAdapter(Play.this);
				QuestionSet questionSet = dbQuestionSetHelper.getAllQuestionsQuestionSetById(questionSetId);
				List<Question> questions = questionSet.getQuestions();
                //determine if a question set has too few unused questions left
				final int requireQuestions = NO_OF_QUESTIONS_FOR_THE_GAME-1;
				// With NO_OF_QUESTIONS_FOR_THE_GAME at 12 the threshold is 11: a list of 11 or
				// fewer questions triggers the reset, and 12 or more is used as it is.
				boolean clearQuestionSet = requireQuestions >= questions.size();		        
		        if(clearQuestionSet){
		        	//there are not enough questions or all of the questions have been used - reset the usage
		        	dbQuestionHelper = new QuestionDataAdapter(Play.this);
		        	// Every question of the set has its last-used date cleared and saved, and the
		        	// list is fetched again after the updates.
		        	Collection<Question> updateQuestions = dbQuestionSetHelper.getQuestionSetById(questionSetId).getQuestions();
		        	 for (Question updateQuestion : updateQuestions) {	
		        		 updateQuestion.setLastUsedAt(null);	        		
		        		 dbQuestionHelper.UpdateQuestionRow(updateQuestion);
		        	 }
		        	 //the starting time must be reset to 0
		        	 questionSet = dbQuestionSetHelper.getAllQuestionsQuestionSetById(questionSetId);
		        	 questions = questionSet.getQuestions();
		        	 timeCounter = 0;
		        }		        
		        //always a fresh question set selected of 12 questions
		        List<Integer> randomNumbers = new ArrayList<Integer>();
		        Random questiionRand = new Random();       
				int i = 0;
		        // Draws indices until twelve distinct ones are found, redrawing duplicates, so the
		        // loop ends only if questions holds at least twelve entries. The order drawn
		        // becomes the play order.
		        while(i < NO_OF_QUESTIONS_FOR_THE_GAME){
		        	int randomNum = questiionRand.nextInt(questions.size());
		        	if(!randomNumbers.contains(randomNum)){
		        		randomNumbers.add(randomNum);
		        		i++;	        		
		        	}		        	
		        }  
		        
		        //add all of the 12 chosen questions to the gameQuestions
		        for(Integer index:randomNumbers){
		        	// gameQuestions is filled on this thread before doTimerTask starts the ticks
		        	// that read it.
		        	gameQuestions.add(questions.get(index));
		        }
		
				doTimerTask();
				pd.dismiss();
			}
		}).start();
	}

	/**
	 * Shuffles the four answers by giving each a distinct random key below 1000, with answer1 to
	 * answer4 stored in that order, then sorting the keys and handing out red, green, yellow and
	 * blue in key order. For keys 512, 37, 880 and 205 the sorted order is 37, 205, 512, 880, so
	 * red gets answer2, green answer4, yellow answer1 and blue answer3.
	 */
	private void populateQuestionAnswers(Question gameQuestion) {
		//fill with text, this must be randomised
        Map<Integer, String> randomNumbers = new HashMap<Integer, String>();  
        List<Integer> sortedRandomNumbers = new ArrayList<Integer>(); 
        int i = 0;
        while(i < 4){
        	int randomNum = rand.nextInt(1000);
        	// A repeated key is redrawn, so i only advances on a new key and each answer keeps its
        	// own map entry.
        	if(!randomNumbers.containsKey(randomNum)){
        		if(i == 0){randomNumbers.put(randomNum, gameQuestion.getAnswer1());sortedRandomNumbers.add(randomNum);}
        		if(i == 1){randomNumbers.put(randomNum, gameQuestion.getAnswer2());sortedRandomNumbers.add(randomNum);}
        		if(i == 2){randomNumbers.put(randomNum, gameQuestion.getAnswer3());sortedRandomNumbers.add(randomNum);}
        		if(i == 3){randomNumbers.put(randomNum, gameQuestion.getAnswer4());sortedRandomNumbers.add(randomNum);}
        		i++;
        	}
        }  
        
        Collections.sort(sortedRandomNumbers);
        i=0;
        for (Integer sortedRandomNumber : sortedRandomNumbers) {
        	if(randomNumbers.containsKey(sortedRandomNumber)){
        		if(i == 0){
        			redAnswerButton = (Button) findViewById(R.id.playRedButton); 
        			redAnswerButton.setText(randomNumbers.get(sortedRandomNumber));      
        			// Both the text button and the image button of a colour carry the answer
        			// string as tag, and onAnswerClick hands that tag to checkAnswers.
        			redAnswerButton.setTag(randomNumbers.get(sortedRandomNumber));
        			
        			ImageButton redImageButton= (ImageButton) findViewById(R.id.playRedImage);
        			redImageButton.setTag(randomNumbers.get(sortedRandomNumber));
        		}
        		if(i == 1){
        			greenAnswerButton = (Button) findViewById(R.id.playGreenButton); 
        			greenAnswerButton.setText(randomNumbers.get(sortedRandomNumber));
        			greenAnswerButton.setTag(randomNumbers.get(sortedRandomNumber));
        			ImageButton greenImageButton= (ImageButton) findViewById(R.id.playGreenImage);
        			greenImageButton.setTag(randomNumbers.get(sortedRandomNumber));	
        		}
        		if(i == 2){
        			yellowAnswerButton = (Button) findViewById(R.id.playYellowButton); 
        			yellowAnswerButton.setText(randomNumbers.get(sortedRandomNumber));
        			yellowAnswerButton.setTag(randomNumbers.get(sortedRandomNumber));
        			ImageButton yellowImageButton= (ImageButton) findViewById(R.id.playYellowImage);
        			yellowImageButton.setTag(randomNumbers.get(sortedRandomNumber));	        			
        		}
        		if(i == 3){
        			blueAnswerButton = (Button) findViewById(R.id.playBlueButton); 
        			blueAnswerButton.setText(randomNumbers.get(sortedRandomNumber));
        			blueAnswerButton.setTag(randomNumbers.get(sortedRandomNumber));
        			ImageButton blueImageButton= (ImageButton) findViewById(R.id.playBlueImage);
        			blueImageButton.setTag(randomNumbers.get(sortedRandomNumber));
        		}
        		i++;
        	}  
		}
	}		
	
	/**
	 * Exactly one of the four flags is true, naming the colour tapped, and it selects which hide
	 * and show pair runs. A right answer saves the question's last-used date and either ends the
	 * game or queues feedback and the next question. A wrong answer queues the penalty and records
	 * a miss for tracking.
	 */
	private void checkAnswers(String answerText, boolean redClick, boolean greenClick, boolean yellowClick, boolean blueClick){
		//answer 1 is always the correct one; the tags hold the same string instances
		Question currentQuestion = gameQuestions.get(gameQuestionIndex);
		
		String miss = null;
		
		if (currentQuestion.getAnswer1() == answerText){
			//Answer 1, correct, put the date in here.
							
			//play the correct sound
			if(sound){
				// The previous answer-sound player, or the intro clip on the first answer, is
				// released before a new one is created, so at most one such player is held.
				if (correctWrongMediaPlayer != null) {
					correctWrongMediaPlayer.release();
					correctWrongMediaPlayer = null;	
				}
				correctWrongMediaPlayer = MediaPlayer.create(this, R.raw.correct);
				if (correctWrongMediaPlayer != null) {
					correctWrongMediaPlayer.start();
				}
			}
			
			//This must be the only place where the gameQuestionIndex is incremented
			dbQuestionHelper = new QuestionDataAdapter(Play.this);	
			
			Calendar c = Calendar.getInstance(); 
			Date date = c.getTime();

			// Every game question gets stamped, since the index only moves past a question once it
			// is answered right.
			currentQuestion.setLastUsedAt(date);
			dbQuestionHelper.UpdateQuestionRow(currentQuestion);
			//game finished!
			if(gameQuestionIndex == NO_OF_QUESTIONS_FOR_THE_GAME - 1){		
				//stop the game timer
				mTimerTask.cancel();
				mHandler.postDelayed(mGameFinishedRunnable, 1000);					
				postEndScoreToOmniture();
				// The leaderboard prompt appears now, while the finish screen is drawn a second
				// later.
				postScoreToOpenFeint(currentQuestion);
			}else{					
				if(redClick){
					mHandler.post(mHideRedRunnable);
					mHandler.post(mCorrectAnswerRunnable);
					mHandler.postDelayed(mShowRedRunnable, 1000);
				}
				if(greenClick){
					mHandler.post(mHideGreenRunnable);
					mHandler.post(mCorrectAnswerRunnable);
					mHandler.postDelayed(mShowGreenRunnable, 1000);
				}
				if(yellowClick){
					mHandler.post(mHideYellowRunnable);
					mHandler.post(mCorrectAnswerRunnable);
					mHandler.postDelayed(mShowYellowRunnable, 1000);
				}
				if(blueClick){
					mHandler.post(mHideBlueRunnable);
					mHandler.post(mCorrectAnswerRunnable);
					mHandler.postDelayed(mShowBlueRunnable, 1000);
				}

				// The index moves before the delayed show and new-question Runnables run, so both
				// read the next question.
				gameQuestionIndex++;				
				mHandler.postDelayed(mNewQuestionRunnable, 1000);				
			}
		}else{					
			// Miss key: "BB_Q" plus the question id, then "_b", "_c" or "_d" for the answer
			// chosen. For question id 7 and the third answer it is "BB_Q7_c".
			miss = "BB_Q" + currentQuestion.getQuestionId();
			if(currentQuestion.getAnswer2() == answerText){
				miss = miss + "_b";
			}else if(currentQuestion.getAnswer3() == answerText){
				miss = miss + "_c";
			}else if(currentQuestion.getAnswer4() == answerText){
				miss = miss + "_d";
			}
			
			dbWrongResponseAdapter = new WrongResponseDataAdapter(Play.this);
			
			//play the wrong sound
			if(sound){
				if (correctWrongMediaPlayer != null) {
					correctWrongMediaPlayer.release();
					correctWrongMediaPlayer = null;
				}
				correctWrongMediaPlayer = MediaPlayer.create(this, R.raw.wrong);
				if (correctWrongMediaPlayer != null) {
					correctWrongMediaPlayer.start();
				}	
			}
				
			// Picks one of the first four wrong responses, so the table must hold at least four.
			int wrongInt = rand.nextInt(4);
			//next get a random wrong response
			List<WrongResponse> wrongResponses = dbWrongResponseAdapter.fetchAllWrongResponses();
			questionText = wrongResponses.get(wrongInt).getText();
			
			if(redClick){
				mHandler.post(mHideRedRunnable);
				mHandler.post(mWrongAnswerRunnable);
				mHandler.postDelayed(mShowRedRunnable, 1000);
			}
			if(greenClick){
				mHandler.post(mHideGreenRunnable);
				mHandler.post(mWrongAnswerRunnable);
				mHandler.postDelayed(mShowGreenRunnable, 1000);
			}
			if(yellowClick){
				mHandler.post(mHideYellowRunnable);
				mHandler.post(mWrongAnswerRunnable);
				mHandler.postDelayed(mShowYellowRunnable, 1000);
			}
			if(blueClick){
				mHandler.post(mHideBlueRunnable);
				mHandler.post(mWrongAnswerRunnable);
				mHandler.postDelayed(mShowBlueRunnable, 1000);
			}
			
			// Wrong answers do not move gameQuestionIndex, so the same question stays until it is
			// answered right.
			omnitureTrackingOnMiss(miss);
		}
	}
	
	/**
	 * Asks only while the "postscore" preference in the "openfeint" store is true, which is the
	 * default. Only Yes posts; No does nothing.
	 */
	private void postScoreToOpenFeint(final Question currentQuestion){
        SharedPreferences openFeintPrefs = getSharedPreferences("openfeint",0);                
        boolean openFeintPostScore = openFeintPrefs.getBoolean("postscore", true);
        if(openFeintPostScore){
	        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:				        	
			            postScore(currentQuestion);
			            break;
			        }
			    }
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Post your score to Leaderboard?")
			        .setPositiveButton("Yes", dialogClickListener)
			        .setNegativeButton("No", dialogClickListener).show();
        }
	}
	
	/**
	 * Looks up the leaderboard mapped to the question's set; with no id nothing is submitted. The
	 * submit callback sets the activity result: RESULT_OK on success, or RESULT_CANCELED with a
	 * toast on failure.
	 */
	private void postScore(Question currentQuestion){
		gamePopUp("Please Wait...Posting Score");
        
		QuestionSetLeaderBoardDataAdapter questionSetLeaderboardhelper = new QuestionSetLeaderBoardDataAdapter(Play.this);	
		QuestionSetLeaderBoard questionSetLeaderBoard = questionSetLeaderboardhelper.getQuestionSetLeaderBoardByQuestionSetId(currentQuestion.getQuestionSet().getQuestionSetId());
		Integer leaderBoardId = questionSetLeaderBoard.getLeaderBoardId();
		if(leaderBoardId != null){
			//5 points are taken off per second played
			Long score = 1600L - (5L * (timeCounter / 1000));
			//the minimum score is 100
			if(score < 100L){
				// From 300 s upward the formula gives 100 or less, so every such time scores 100;
				// 400 s gives 1600 - 2000 = -400, clamped to 100. A 90 s game scores 1600 - 450 =
				// 1150.
				score = 100L;	
			}
			
			// The score carries the formatted time string as its display text.
			Score s = new Score(score, time);

			// The leaderboard id is passed as its decimal string.
			Leaderboard leaderBoard = new Leaderboard(leaderBoardId + "");
	
			s.submitTo(leaderBoard, new Score.SubmitToCB() {
			  @Override public void onSuccess(boolean newHighScore) {
			    // Score successfully submitted!
				  Play.this.setResult(Activity.RESULT_OK);
			  }

			  @Override public void onFailure(String exceptionMessage) {
			    // Score submission failed.
			    Toast.makeText(Play.this, "Error (" + exceptionMessage + ") posting score.", Toast.LENGTH_SHORT).show();
			    Play.this.setResult(Activity.RESULT_CANCELED);
			  }
			});
		}
	}
	
	/**
	 * Builds a worded duration from timeCounter: 45000 ms gives "45 seconds", 65000 gives "1
	 * minute 5 seconds", and 125000 gives "2 minutes 5 seconds".
	 */
	private void tweetGameTime(){		
		 gamePopUp("Please Wait...Posting a tweet");
		 int seconds = timeCounter / 1000;
		 int minutes = seconds / 60;
		 seconds = seconds % 60;
		 String tweetTime = "";
		 if(minutes == 0){
			 tweetTime = seconds + " seconds";
		 }else{
			 String minutesPlural = "";
			 if(minutes > 1){
				 minutesPlural = minutes + " minutes " + seconds + " seconds";
			 }else if(minutes == 1){
				 minutesPlural = minutes + " minute " + seconds + " seconds";
			 }
			 tweetTime = minutesPlural;
		 }
		 
		 Tweeter t = new Tweeter(this);
		 String tweet = "@QuizMasterHQ - I answered 12 Bamboozle questions in " + tweetTime + " , can you beat me? #Bamboozle";

		 LayoutInflater inflater = getLayoutInflater();
		 View layout = inflater.inflate(R.layout.toast_progressing, (ViewGroup) findViewById(R.id.toast_layout_root1));
		 // An authenticated Tweeter posts straight away; otherwise authenticateUpdateStatus is
		 // called with the same text and layout.
		 if (t.isAuthenticated()) {
			 t.updateStatus(tweet, this, layout);
		 } else {
			 t.authenticateUpdateStatus(tweet, this, layout);
		 }
	}
	
	/**
	 * Shows a long, vertically centred toast built from the toast_progressing layout, with the
	 * message in bold white.
	 */
	private void gamePopUp(String toastText){
		
		LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_progressing,(ViewGroup) findViewById(R.id.toast_layout_root1));
 
        TextView text = (TextView) layout.findViewById(R.id.progressBartext);
        text.setText(Html.fromHtml("<br /><font color='white'><b>" + toastText + "</b></font>"));
 
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
	}
	
	/**
	 * Each hide and show helper changes both rows of one colour: the image row in the first table
	 * and the button row in the second. They use INVISIBLE, not GONE, so the remaining answers
	 * keep their places.
	 */
	private void hideRedRow(){
		TableRow redImageRow = (TableRow)findViewById(R.id.answerTable1RedRow);
		redImageRow.setVisibility(View.INVISIBLE);
		TableRow redButtonRow = (TableRow)findViewById(R.id.answerTable2RedRow);
		redButtonRow.setVisibility(View.INVISIBLE);
	}
	
	private void hideGreenRow(){
		TableRow greenImageRow = (TableRow)findViewById(R.id.answerTable1GreenRow);
		greenImageRow.setVisibility(View.INVISIBLE);
		TableRow greenButtonRow = (TableRow)findViewById(R.id.answerTable2GreenRow);
		greenButtonRow.setVisibility(View.INVISIBLE);
	}
	
	private void hideYellowRow(){
		TableRow yellowImageRow = (TableRow)findViewById(R.id.answerTable1YellowRow);
		yellowImageRow.setVisibility(View.INVISIBLE);
		TableRow yellowButtonRow = (TableRow)findViewById(R.id.answerTable2YellowRow);
		yellowButtonRow.setVisibility(View.INVISIBLE);
	}
	
	private void hideBlueRow(){
		TableRow blueImageRow = (TableRow)findViewById(R.id.answerTable1BlueRow);
		blueImageRow.setVisibility(View.INVISIBLE);
		TableRow blueButtonRow = (TableRow)findViewById(R.id.answerTable2BlueRow);
		blueButtonRow.setVisibility(View.INVISIBLE);
	}

	private void showRedRow(){
		TableRow redImageRow = (TableRow)findViewById(R.id.answerTable1RedRow);
		redImageRow.setVisibility(View.VISIBLE);
		TableRow redButtonRow = (TableRow)findViewById(R.id.answerTable2RedRow);
		redButtonRow.setVisibility(View.VISIBLE);
	}
	
	private void showGreenRow(){
		TableRow greenImageRow = (TableRow)findViewById(R.id.answerTable1GreenRow);
		greenImageRow.setVisibility(View.VISIBLE);
		TableRow greenButtonRow = (TableRow)findViewById(R.id.answerTable2GreenRow);
		greenButtonRow.setVisibility(View.VISIBLE);
	}
	
	private void showYellowRow(){
		TableRow yellowImageRow = (TableRow)findViewById(R.id.answerTable1YellowRow);
		yellowImageRow.setVisibility(View.VISIBLE);
		TableRow yellowButtonRow = (TableRow)findViewById(R.id.answerTable2YellowRow);
		yellowButtonRow.setVisibility(View.VISIBLE);
	}
	
	private void showBlueRow(){
		TableRow blueImageRow = (TableRow)findViewById(R.id.answerTable1BlueRow);
		blueImageRow.setVisibility(View.VISIBLE);
		TableRow blueButtonRow = (TableRow)findViewById(R.id.answerTable2BlueRow);
		blueButtonRow.setVisibility(View.VISIBLE);
	}
	
	/**
	 * All eight click handlers go through onAnswerClick, which ignores a tap while the last tapped
	 * view is still disabled, and disables the tapped view before checking. A second tap on either
	 * view of the colour therefore cannot run checkAnswers again before the show runnable
	 * re-enables it, nor after the last answer.
	 */
	public void onPlayRedImageClick(View v){
		onAnswerClick(v, true, false, false, false);
    }
	
	public void onPlayGreenImageClick(View v){
		onAnswerClick(v, false, true, false, false);
    }
	
	public void onPlayYellowImageClick(View v){
		onAnswerClick(v, false, false, true, false);
    }
	
	public void onPlayBlueImageClick(View v){
		onAnswerClick(v, false, false, false, true);
    }
	
	public void onPlayRedClick(View v){
		onAnswerClick(v, true, false, false, false);
    }
	
	public void onPlayGreenClick(View v){
		onAnswerClick(v, false, true, false, false);
    }
	
	public void onPlayYellowClick(View v){
		onAnswerClick(v, false, false, true, false);
    }
	
	public void onPlayBlueClick(View v){
		onAnswerClick(v, false, false, false, true);
    }
	
	/**
	 * The tag read here is set by populateQuestionAnswers, and the answer layout stays hidden
	 * until the first question has been filled.
	 */
	private void onAnswerClick(View v, boolean redClick, boolean greenClick, boolean yellowClick, boolean blueClick){
		if(onClickView != null && !onClickView.isEnabled()) return;
		onClickView = v;
		onClickView.setEnabled(false);
		checkAnswers(v.getTag().toString(), redClick, greenClick, yellowClick, blueClick);
	}
	
	/**
	 * Flips the in-memory flag and stores the new value under "sound". Turning sound off stops the
	 * song through mUpdateSoundRunnable; turning it on leaves the restart to the next timer tick.
	 */
	public void onSoundClick(View v){
		boolean newSound = false;
		if(isSound()){
			newSound = false;
		}else{
			newSound = true;
		}	
		SharedPreferences playSound = getSharedPreferences("play", 0);
        SharedPreferences.Editor editor = playSound.edit();
        // The value read here is overwritten by setSound below.
        sound = playSound.getBoolean("sound", true);
        editor.putBoolean("sound", newSound);
        editor.commit();             
        setSound(newSound);
        //update the sound button image
        mHandler.post(mUpdateSoundRunnable);
    }
	
	/**
	 * Sound is switched off in memory only while the dialog is open. This keeps the timer from
	 * restarting the song and silences answer sounds, and No, or dismissing it with Back, restores
	 * it. The stored preference is not changed.
	 */
	public void onPlayTapHereClick(View v){
		final boolean originalSoundPref = isSound();	
		if(originalSoundPref){
			setSound(false);				
		}
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	// exitingApp keeps a tick already queued on mHandler from starting a new song
		        	// before finish takes effect.
		        	exitingApp = true;
		        	if(mTimerTask!=null){
		        		mTimerTask.cancel();
		        	}		        	 
		        	mHandler.post(mStopSoundRunnable);
					if(gameSongMediaPlayer != null){
						if(gameSongMediaPlayer.isPlaying()) {
							gameSongMediaPlayer.stop();
							gameSongMediaPlayer.release();
						}    
						gameSongMediaPlayer = null;
					} 
		        	finish();
		            break;
		        case DialogInterface.BUTTON_NEGATIVE:
		            //No button clicked
		        	if(originalSoundPref){
		        		sound = true;
		        	}
		            break;
		        }
		    }
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to quit?").setPositiveButton("Yes", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
		    	public void onCancel(DialogInterface dialog) {
		    		dialogClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		    	}
		    }).show();			
    }
	
	/**
	 * When a stored product with that id has a transaction identifier longer than one character,
	 * the first child of the ad layout is removed. With no such product the ads stay.
	 */
	private void checkforAdFreeProduct(){	
		ProductDataAdapter productDataAdabter = new ProductDataAdapter(this);	
		Product product = productDataAdabter.getProductbyId("com.bamboozle.adfree");
		if(product != null){
			if(product.getTransactionIdentifier().length()>1){
				//the user has already purchased the ad free, remove the ads
				LinearLayout bannerAdSpace = (LinearLayout) findViewById(R.id.play_ad_layout);
				bannerAdSpace.removeViewAt(0); 
			}
		}		
	}
	
	/**
	 * getActiveNetworkInfo returns null when no network is active, which gives false.
	 */
	public boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back asks the same quit question as the tap-here button.
	    	onPlayTapHereClick(null);
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends one tracking hit with device, app and time fields, putting pageName into prop6. The
	 * weekday list is indexed by Date.getDay, which counts from 0 for Sunday, so index 0 must stay
	 * Sunday.
	 */
	public void onPageLoad(String pageName) {
		// Define weekday names
		List<String> weekday = new ArrayList<String>(7);
		weekday.add(0,"Sunday");
		weekday.add(1,"Monday");
		weekday.add(2,"Tuesday");
		weekday.add(3,"Wednesday");
		weekday.add(4,"Thursday");
		weekday.add(5,"Friday");
		weekday.add(6,"Saturday");

		Calendar c = Calendar.getInstance(); 
		Date currenttime = c.getTime();

		String devicebrand = Build.BRAND + " " + Build.DEVICE;
		String systemVersion = Build.VERSION.RELEASE;

		// INSTANTIATE AppMeasurement object
		s = new AppMeasurement(getApplication());	
		//CONFIGURE REQUIRED PARAMETERS
		s.account = getResources().getString(R.string.tracking_account);
		s.trackingServer = getResources().getString(R.string.tracking_server);
		s.debugTracking = true;
		s.ssl = true; 
	

		//CONFIGURE APP SPECIFIC VARIABLES
		s.prop2 = getResources().getString(R.string.app_version);
		s.pageName = getResources().getString(R.string.omniture_pageName);
		s.prop1 = getResources().getString(R.string.omniture_prop1);
		s.prop3 = currenttime.getHours()+ "";
		s.prop4 = weekday.get(currenttime.getDay()) + "";
		s.prop6 = pageName;
		s.prop7 = getResources().getString(R.string.app_name);
		s.prop24 = devicebrand;
		s.prop25 = systemVersion;
		s.currencyCode = "GBP";

		//SEND ANY TRACKING DATA 
		s.track();
	}
	
	/**
	 * Sends the same fields as onPageLoad with the page fixed to play, plus the miss key from
	 * checkAnswers in prop20.
	 */
	public void omnitureTrackingOnMiss(String miss) {
		// Define weekday names
		List<String> weekday = new ArrayList<String>(7);
		weekday.add(0,"Sunday");
		weekday.add(1,"Monday");
		weekday.add(2,"Tuesday");
		weekday.add(3,"Wednesday");
		weekday.add(4,"Thursday");
		weekday.add(5,"Friday");
		weekday.add(6,"Saturday");

		Calendar c = Calendar.getInstance(); 
		Date currenttime = c.getTime();

		String devicebrand = Build.BRAND + " " + Build.DEVICE;
		String systemVersion = Build.VERSION.RELEASE;

		// INSTANTIATE AppMeasurement object
		s = new AppMeasurement(getApplication());	
		//CONFIGURE REQUIRED PARAMETERS
		s.account = getResources().getString(R.string.tracking_account);
		s.trackingServer = getResources().getString(R.string.tracking_server);
		s.debugTracking = true;
		s.ssl = true; 
	

		//CONFIGURE APP SPECIFIC VARIABLES
		s.prop2 = getResources().getString(R.string.app_version);
		s.pageName = getResources().getString(R.string.omniture_pageName);
		s.prop1 = getResources().getString(R.string.omniture_prop1);
		s.prop3 = currenttime.getHours()+ "";
		s.prop4 = weekday.get(currenttime.getDay()) + "";
		s.prop6 = "Bamboozle Play";
		s.prop7 = getResources().getString(R.string.app_name);
		s.prop20 = miss;
		s.prop24 = devicebrand;
		s.prop25 = systemVersion;
		s.currencyCode = "GBP";

		//SEND ANY TRACKING DATA 
		s.track();
	}
	
	/**
	 * Sends the finish time in prop17 without zero padding: 75 s gives "BB_00:1:15" and 65 s gives
	 * "BB_00:1:5". It is called after the timer is cancelled and before the finish Runnable runs.
	 */
	public void postEndScoreToOmniture() {
		int seconds = timeCounter / 1000;
	      
	    int minutes = seconds / 60;
	    
	    seconds = seconds % 60;
		
		// Define weekday names
		List<String> weekday = new ArrayList<String>(7);
		weekday.add(0,"Sunday");
		weekday.add(1,"Monday");
		weekday.add(2,"Tuesday");
		weekday.add(3,"Wednesday");
		weekday.add(4,"Thursday");
		weekday.add(5,"Friday");
		weekday.add(6,"Saturday");

		Calendar c = Calendar.getInstance(); 
		Date currenttime = c.getTime();

		String devicebrand = Build.BRAND + " " + Build.DEVICE;
		String systemVersion = Build.VERSION.RELEASE;

		// INSTANTIATE AppMeasurement object
		s = new AppMeasurement(getApplication());	
		//CONFIGURE REQUIRED PARAMETERS
		s.account = getResources().getString(R.string.tracking_account);
		s.trackingServer = getResources().getString(R.string.tracking_server);
		s.debugTracking = true;
		s.ssl = true; 
	

		//CONFIGURE APP SPECIFIC VARIABLES
		s.prop2 = getResources().getString(R.string.app_version);
		s.pageName = getResources().getString(R.string.omniture_pageName);
		s.prop1 = getResources().getString(R.string.omniture_prop1);
		s.prop3 = currenttime.getHours()+ "";
		s.prop4 = weekday.get(currenttime.getDay()) + "";
		s.prop6 = "Bamboozle Play";
		s.prop7 = getResources().getString(R.string.app_name);
		s.prop17 = "BB_00:" + minutes + ":" + seconds;
		s.prop24 = devicebrand;
		s.prop25 = systemVersion;
		s.currencyCode = "GBP";

		//SEND ANY TRACKING DATA 
		s.track();
	}
	
	/**
	 * Stops and releases the song only if it is playing, and sets gameOnPause, which keeps ticks
	 * from creating a new player. The timer keeps running, so timeCounter still advances while
	 * paused.
	 */
	@Override
	protected void onPause() {	
		gameOnPause = true;
		if(gameSongMediaPlayer!=null){
			if(gameSongMediaPlayer.isPlaying()) {
				gameSongMediaPlayer.stop();
				gameSongMediaPlayer.release();
				gameSongMediaPlayer = null;
			}  
		}
	    super.onPause();
	}
	
	/**
	 * Clearing gameOnPause lets the next tick, finding a null player, start the song again.
	 */
	@Override
	protected void onResume() {	
		gameOnPause = false;
	   	 super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the answer-sound player and a game-song player that onPause kept because it
		// was not playing.
		if(correctWrongMediaPlayer != null){
			correctWrongMediaPlayer.release();
			correctWrongMediaPlayer = null;
		}
		if(gameSongMediaPlayer != null){
			gameSongMediaPlayer.release();
			gameSongMediaPlayer = null;
		}
		super.onDestroy();
	}
	
}
