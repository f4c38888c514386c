/*
 * Holds a solver goal as an id-sorted list of variables. Each variable carries nine coefficients
 * compared from index 8 down to 0, so a higher index outweighs all lower ones. pickPivotCandidate
 * scans that list for the variable whose coefficients are most negative under this ordering.
 * updateFromRow folds a pivoted row into the goal by scaling the pivot's coefficients into each
 * variable of that row. addVariable and removeVariable keep the list and each variable's inGoal
 * flag in step. cursor is shared scratch whose variable field is overwritten before each use, so
 * no method relies on its earlier value.
 */
package unnamed;

import java.util.Arrays;

public final class GoalRow extends SolverRowBuilder {
    /**
     * Live entries are variables[0..size-1], kept in ascending id order.
     */
    public SolverVariable[] variables;
    /**
     * Scratch space used only while addVariable sorts.
     */
    public SolverVariable[] sortBuffer;
    public int size;
    public SinkStatusTracker cursor;

    public GoalRow(PreferenceStore config) {
        super(config);
    }

    @Override
    public final SolverVariable pickPivotCandidate(boolean[] doNotPivotInvisibleRows) {
        // A value of -1 means no candidate yet. A variable whose coefficients are all zero, or
        // whose first nonzero one is positive, is never picked first.
        int smallestRow = -1;
        label:
        for (int i = 0; i < this.size; ++i) {
            SolverVariable var = this.variables[i];
            // The flag array is indexed by variable id; flagged variables are skipped.
            if (!doNotPivotInvisibleRows[var.id]) {
                SinkStatusTracker cursor = this.cursor;
                cursor.variable = var;
                int j;
                if (smallestRow == -1) {
                    // For the first candidate, the first nonzero coefficient from index 8 downward
                    // decides: positive rejects the variable and negative accepts it. For example,
                    // zeros at 8 to 3 and -1 at index 2 is accepted.
                    for (j = 8; j >= 0; --j) {
                        float v = ((SolverVariable) cursor.variable).coefficients[j];
                        if (v > 0) {
                            continue label;
                        }

                        if (v < 0) {
                            smallestRow = i;
                            continue label;
                        }
                    }
                } else {
                    // Each later variable is compared with the current best from index 8 down. The
                    // first differing index decides, and the smaller value wins; if all nine are
                    // equal, the earlier variable stays the best.
                    int k = 8;
                    SolverVariable smallestVar = this.variables[smallestRow];

                    while (true) {
                        if (k < 0) {
                            continue label;
                        }

                        float smallestJ = smallestVar.coefficients[k];
                        float currentJ = ((SolverVariable) cursor.variable).coefficients[k];
                        if (currentJ != smallestJ) {
                            if (currentJ < smallestJ) {
                                smallestRow = i;
                            }
                            continue label;
                        }

                        --k;
                    }
                }
            }
        }

        if (smallestRow == -1) {
            return null;
        } else {
            return this.variables[smallestRow];
        }
    }

    @Override
    public final boolean isEmpty() {
        return this.size == 0;
    }

    @Override
    public final void updateFromRow(LinearSystemSolver system, SolverRowBuilder row, boolean removeFromDefinition) {
        // Without a pivot there is nothing to substitute, and the goal is left unchanged.
        SolverVariable goalVariable = row.pivot;
        if (goalVariable != null) {
            float[] goalCoefficients = goalVariable.coefficients;
            SolverRow variables = row.row;
            int size = variables.getSize();

            for (int i = 0; i < size; ++i) {
                SolverVariable variable = variables.getVariable(i);
                float amount = variables.getVariableValue(i);
                SinkStatusTracker cursor = this.cursor;
                cursor.variable = variable;
                boolean allZero;
                float value;
                int index;
                // A variable not yet in the goal takes the pivot's coefficients scaled by its
                // amount in the row. For example, pivot coefficient 2 at index 4 with amount -0.5
                // gives -1 at index 4.
                if (!variable.inGoal) {
                    for (index = 0; index < 9; ++index) {
                        float current = goalCoefficients[index];
                        if (current != 0.0F) {
                            value = current * amount;
                            // This epsilon here is to minimize floating point error
                            // Otherwise value might be really close but not quite zero
                            // This would effect pivoting decisions when deciding rows
                            if (Math.abs(value) < 0.0001F) {
                                value = 0.0F;
                            }
                            ((SolverVariable) cursor.variable)
                                    .coefficients[index] = value;
                        } else {
                            ((SolverVariable) cursor.variable)
                                    .coefficients[index] = 0.0F;
                        }
                    }

                    addVariable(variable);
                } else {
                    // A variable already in the goal adds the scaled pivot coefficients to its own
                    // and drops out if every sum rounds to zero.
                    allZero = true;

                    for (index = 0; index < 9; ++index) {
                        float currentValue = ((SolverVariable) cursor.variable)
                                .coefficients[index];
                        value = goalCoefficients[index];
                        currentValue += value * amount;
                        if (Math.abs(currentValue) < 0.0001F) {
                            currentValue = 0.0F;
                        }

                        ((SolverVariable) cursor.variable)
                                .coefficients[index] = currentValue;
                        if (((SolverVariable) cursor.variable)
                                .coefficients[index] != 0.0F) {
                            allZero = false;
                        }
                    }

                    if (allZero) {
                        ((GoalRow) cursor.owner).removeVariable((SolverVariable) cursor.variable);
                    }
                }

                // The row constant is scaled by each entry's amount and added once per entry.
                this.constant += row.constant * amount;
            }
            // The pivot is removed only after its coefficients have been applied to every row
            // entry.
            removeVariable(goalVariable);
        }
    }

    public final void addVariable(SolverVariable variable) {
        // When full, variables doubles and sortBuffer becomes twice the new length; for example, 8
        // becomes 16 and sortBuffer becomes 32.
        if (this.size + 1 > this.variables.length) {
            this.variables = Arrays.copyOf(this.variables, this.variables.length * 2);
            SolverVariable[] variables = this.variables;
            this.sortBuffer = Arrays.copyOf(variables, variables.length * 2);
        }

        this.variables[this.size] = variable;
        ++this.size;
        // A sort is needed only when the new id is lower than its predecessor's; appending ids in
        // rising order keeps the list sorted without one.
        if (this.size > 1 && this.variables[this.size - 2].id > variable.id) {
            int i;
            for (i = 0; i < this.size; ++i) {
                this.sortBuffer[i] = this.variables[i];
            }

            // Only the live prefix is copied out, sorted and copied back, so slots past size stay
            // untouched.
            Arrays.sort(this.sortBuffer, 0, this.size, new SolverVariableComparator(5));
            for (i = 0; i < this.size; ++i) {
                this.variables[i] = this.sortBuffer[i];
            }
        }

        variable.inGoal = true;
        variable.addToGoal(this);
    }

    public final void removeVariable(SolverVariable variable) {
        // Matching is by identity; if the variable is absent, the list and its flag stay
        // unchanged. Shifting the tail left keeps the id order.
        for (int i = 0; i < this.size; ++i) {
            if (this.variables[i] == variable) {
                for (int j = i; j < this.size - 1; ++j) {
                    this.variables[j] = this.variables[j + 1];
                }

                --this.size;
                variable.inGoal = false;
                break;
            }
        }
    }

    @Override
    public final String toString() {
        // Each variable is printed through the cursor, so its text comes from SinkStatusTracker's
        // toString.
        String output = " goal -> (" + this.constant + ") : ";
        for (int i = 0; i < this.size; ++i) {
            SolverVariable variable = this.variables[i];
            SinkStatusTracker row = this.cursor;
            row.variable = variable;
            output += row + " ";
        }

        return output;
    }
}
