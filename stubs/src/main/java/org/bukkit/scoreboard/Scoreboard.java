// Stand-in for the Bukkit API: a scoreboard's objectives and the entries they score.
package org.bukkit.scoreboard;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Scoreboard {
	private final List<Objective> objectives = new CopyOnWriteArrayList<>();
	
	/**
	 * Ignores name and criteria; Bukkit keeps them and rejects a name that is already registered.
	 */
	public Objective registerNewObjective(String name, String criteria) {
		Objective objective = new Objective();
		this.objectives.add(objective);
		return objective;
	}
	
	public Objective getObjective(DisplaySlot slot) {
		for(Objective objective : this.objectives) {
			if(objective.getDisplaySlot() == slot) {
				return objective;
			}
		}
		return null;
	}
	
	public void resetScores(String entry) {
		for(Objective objective : this.objectives) {
			objective.scores.remove(entry);
		}
	}
}
