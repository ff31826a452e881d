/*
 * Holds the state of one round as a mutable bean: round id, score, seat, an int state and the
 * answer string, each with a plain getter and setter.
 */
package valbevo.model;

public class RoundInfo {
	
	private int roundId;
	private int score;
	private int seat;
	private int state;
	private String answer;
	
	
	public int getRoundId() {
		return roundId;
	}
	public void setRoundId(int roundId) {
		this.roundId = roundId;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getSeat() {
		return seat;
	}
	public void setSeat(int seat) {
		this.seat = seat;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	
}
