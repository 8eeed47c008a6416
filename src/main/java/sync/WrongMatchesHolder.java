/*
 * Mutable holder for a list of wrong-match records; the list is null until set and is stored as
 * passed, without copying.
 */
package sync;

import androidx.annotation.Nullable;

import com.dormezo.db.wrong_matches.WrongMatchesDTO;

import java.util.List;

public class WrongMatchesHolder {

    private List<WrongMatchesDTO> wrongMatches;

    public WrongMatchesHolder() {}

    @Nullable
    public List<WrongMatchesDTO> getWrongMatches() {
        return wrongMatches;
    }

    public void setWrongMatches(@Nullable List<WrongMatchesDTO> wrongMatches) {
        this.wrongMatches = wrongMatches;
    }

}
