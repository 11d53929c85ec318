public final class Sequencer {
   // Frame indices for each animation type
   static final byte[][] animFrames = new byte[][]{{'\u001a', '\u001b', '\u001c', '\u001d', '\u001e', '\u001f', ' ', '!', '"', '#', '$', '%', '&', '\'', '(', ')', '*', '\u0000', '\u0001', '\u0002', '\u0003', '\u0004', '\u0005', '\u0006', '\u0007', '\b', '\t', '\n', '\u000b', '\f', '\r', '\u000e', '\u000f', '\u0010', '\u0011', '\u0012', '\u0013', '\u0014', '\u0016', '\u0017', '\u0018', '\u0019', '\u0014', '\u0019'}, {'\u001a', '\u001b', '\u001c', '\u001d', '\u001e', '\u001f', ' ', '!', '"', '#', '$', '%', '&', '\'', '(', ')', '*', '\u0000', '\u0001', '\u0002', '\u0003', '\u0004', '\u0005', '\u0006', '\u0007', '\b', '\t', '\n', '\u000b', '\f', '\r', '\u000e', '\u000f', '\u0010', '\u0011', '\u0012', '\u0013', '\u0014', '\u0016', '\u0017', '\u0018', '\u0019', '\u0014', '\u0019'}, {'\u0000', '\u0001', '\u0002', '\u0003', '\u0004', '\u0005', '\u0006', '\u0007', '\b', '\t', '\n', '\u000b', '\f', '\r', '\u000e', '\u000f', '\u0010', '\u0011', '\u0012', '\u0013', '\u0014', '\u0015', '\u0016', '\u0017', '\u0018', '\u0019', '\u001a', '\u001b', '\u001c', '\u001d', '\u001e', '\u001f', ' ', '!', '"', '"'}, {'\u0000', '\u0001', '\u0002', '\u0003', '\u0004', '\u0005', '\u0006', '\u0007', '\b', '\t', '\n', '\u000b'}, {'\u0000', '\u0000', '\u0000', '\u0000', '\u0000', '\u0000', '\u0000', '\u0000', '\u0001', '\u0002', '\u0003', '\u0003'}};
   // Per type: (length, offset into animFrames) pairs, one pair per state
   static final byte[][] stateTable = new byte[][]{{1, 0, 8, 1, 6, 10, 1, 17, 6, 18, 1, 25, 6, 26, 5, 33, 4, 38, 1, 42, 1, 43}, {1, 0, 8, 1, 6, 10, 1, 17, 6, 18, 1, 25, 6, 26, 5, 33, 4, 38, 1, 42, 1, 43}, {1, 0, 8, 1, 1, 10, 8, 11, 1, 20, 8, 21, 5, 30, 1, 35}, {1, 0, 8, 1, 1, 10, 1, 11}, {1, 0, 11, 0, 1, 11}};

   static final void stepType2(Actor actor) {
      if (actor.state < 6) {
         actor.state = 0;
         if (actor.weaponDrawn) {
            if (actor.weapon == 1) {
               actor.state = 2;
            }

            if (actor.weapon > 1) {
               actor.state = 4;
            }
         }

         if (actor.moveDirection[0] != 0 || actor.moveDirection[1] != 0 || actor.moveDirection[2] != 0) {
            if (actor.level >= 2 && actor.weapon == 0) {
               actor.state = 1;
            } else {
               actor.state = (byte)(1 + actor.level);
               if (actor.weapon == 1) {
                  actor.state = 3;
                  actor.level = 1;
               }

               if (actor.weapon > 1) {
                  actor.state = 5;
                  actor.level = 1;
               }
            }
         }
      }

      ++actor.step;
      if (actor.step >= stateTable[actor.kind][actor.state << 1]) {
         actor.step = 0;
         if (actor.dead) {
            actor.state = 7;
            actor.visible = false;
         }
      }

      actor.frame = (short)animFrames[actor.kind][stateTable[actor.kind][(actor.state << 1) + 1] + actor.step];
   }

   static final void stepType4(Actor actor) {
      ++actor.step;
      if (actor.step >= stateTable[actor.kind][actor.state << 1]) {
         actor.step = 0;
         if (actor.dead) {
            actor.state = 2;
            actor.visible = false;
         }
      }

      actor.frame = (short)animFrames[actor.kind][stateTable[actor.kind][(actor.state << 1) + 1] + actor.step];
   }

   static final void stepType01(Actor actor) {
      if (actor.state < 7) {
         actor.state = 0;
         if (actor.weaponDrawn) {
            if (actor.weapon == 1) {
               actor.state = 3;
            }

            if (actor.weapon > 1) {
               actor.state = 5;
            }
         }

         if (actor.moveDirection[0] != 0 || actor.moveDirection[1] != 0 || actor.moveDirection[2] != 0) {
            if (actor.level >= 2 && actor.weapon == 0) {
               actor.state = 1;
            } else {
               actor.state = (byte)(1 + actor.level);
               if (actor.weaponDrawn) {
                  if (actor.weapon == 1) {
                     actor.state = 4;
                     actor.level = 1;
                  }

                  if (actor.weapon > 1) {
                     actor.state = 6;
                     actor.level = 1;
                  }
               }
            }
         }
      }

      ++actor.step;
      if (actor.step >= stateTable[actor.kind][actor.state << 1]) {
         actor.step = 0;
         if (actor.dead) {
            if (actor.state == 7) {
               actor.state = 9;
            } else {
               actor.state = 10;
            }

            actor.visible = false;
         }
      }

      actor.frame = (short)animFrames[actor.kind][stateTable[actor.kind][(actor.state << 1) + 1] + actor.step];
   }

   static final void stepType3(Actor actor) {
      if (!actor.dead) {
         if (actor.state < 2) {
            actor.state = 0;
         }

         if (actor.moveDirection[0] != 0 || actor.moveDirection[1] != 0 || actor.moveDirection[2] != 0) {
            actor.state = 1;
         }
      }

      ++actor.step;
      if (actor.step >= stateTable[actor.kind][actor.state << 1]) {
         actor.step = 0;
         if (actor.state > 1) {
            actor.state = 0;
         }

         if (actor.dead) {
            actor.state = 7;
            actor.visible = false;
            return;
         }
      }

      actor.frame = (short)animFrames[actor.kind][stateTable[actor.kind][(actor.state << 1) + 1] + actor.step];
   }

   static final void step(Actor actor) {
      if (actor.visible) {
         switch (actor.kind) {
            case 0:
               stepType01(actor);
               return;
            case 1:
               stepType01(actor);
               return;
            case 2:
               stepType2(actor);
               return;
            case 3:
               stepType3(actor);
               return;
            case 4:
               stepType4(actor);
         }
      }

   }
}
