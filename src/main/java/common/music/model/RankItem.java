/*
 * Carries a ranked entry's name, score, votes and position, with natural ordering by score from
 * highest to lowest.
 */
package common.music.model;

public class RankItem implements Comparable {
	private int score;
	private String name;
	private int votes;
	private int position;

	@Override
	public int compareTo(Object o) {
		return compareByScore((RankItem) o);
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVotes() {
		return votes;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int compareByScore(RankItem other) {
		// A score of 80 here against 95 in other returns 15, so the higher score sorts first.
		return other.getScore() - this.getScore();
	}

}
