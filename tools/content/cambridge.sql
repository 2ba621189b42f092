-- Cambridge content set (assets/databases/cambridge/): its own rows, run after common.sql.

INSERT INTO media VALUES
 (7, 'Cambridge format', 4, 'html/cambridge_format.html'),
 (8, 'Cambridge scoring', 4, 'html/cambridge_scoring.html');
INSERT INTO category VALUES
 (3, 0, 'Vocabulary', 'Words in context', 0, 2, '2', 2, '{}'),
 (4, 0, 'Listening', 'Short talks and announcements', 0, 3, '3', 2, '{}'),
 (9, 0, 'Course rules', 'How the Cambridge exams work', 0, 9, '9', 2, NULL);
INSERT INTO lesson VALUES
 (3, 'The Cambridge exam format', 1, 9, 1700000000, 1, '1', NULL),
 (4, 'How Cambridge exams are scored', 1, 9, 1700000000, 2, '2', NULL);
INSERT INTO generated_quiz VALUES
 (111, 'Cambridge simulation', 6, 4, 6, 1);
