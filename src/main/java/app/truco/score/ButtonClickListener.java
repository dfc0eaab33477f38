/*
 * Handles the game screen's buttons by kind. Kind 0 opens a single-choice dialog of target scores,
 * and kinds 1–4 add or subtract a point for player 0 or player 1. Any other kind asks the user to
 * confirm a new game. The two dialogs send their answers to DialogActionListener kinds 1 and 2.
 */
package app.truco.score;

import android.app.AlertDialog;
import android.view.View;

import com.bratafen.asadoytruco.MyApp;
import com.bratafen.asadoytruco.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ButtonClickListener implements View.OnClickListener {
	
	public final int kind;
	public final GameFragment game;
	
	public ButtonClickListener(GameFragment game, int kind) {
		this.kind = kind;
		this.game = game;
	}
	
	@Override
	public void onClick(View v) {

		switch (kind) {
			case 0: {
				MyApp app = (MyApp) game.getActivity().getApplication();
				// If the consent check returns false, no dialog opens.
				if (!app.consentManager.checkAndPromptConsent(game.getActivity())) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(game.getActivity());
				int maxScore = Math.max(game.myScore, game.rivalScore);
				List<String> list = new ArrayList<>(Arrays.asList(game.getResources().getStringArray(R.array.prefMaxPoints)));
				// Targets the leading score has already reached are cut from the end of the list.
				// For example, at 16 entries 3 and 2 go, leaving two. Only trailing entries are
				// removed, so the positions that remain still match the which indices
				// DialogActionListener kind 1 turns into scores.
				if (maxScore >= 12) {
					builder.setTitle(R.string.no_default);
					list.remove(3);
					if (maxScore >= 15) {
						list.remove(2);
						if (maxScore >= 18) {
							list.remove(1);
						}
					}
				} else {
					builder.setTitle(game.getString(R.string.maxpoints_selection));
				}
				// -1 means no option is preselected.
				builder.setSingleChoiceItems(list.toArray(new CharSequence[0]), -1, new DialogActionListener(game, 1));
				builder.show();
				return;
			}
			case 1: {
				game.incrementScore(0);
				return;
			}
			case 2: {
				game.decrementScore(0);
				return;
			}
			case 3: {
				game.incrementScore(1);
				return;
			}
			case 4: {
				game.decrementScore(1);
				return;
			}
			default: {
				AlertDialog.Builder builder = new AlertDialog.Builder(game.getActivity());
				builder.setTitle(game.getString(R.string.new_game));
				builder.setMessage(R.string.message_new_game);
				builder.setPositiveButton(game.getString(R.string.accept), new DialogActionListener(game, 2));
				builder.setNegativeButton(game.getString(R.string.cancel), new DismissClickListener(2));
				builder.show();
			}
		}
	}
}
