-- TOEFL content set (assets/databases/toefl/): its own rows, run after common.sql.

INSERT INTO media VALUES
 (7, 'TOEFL format', 4, 'html/toefl_format.html'),
 (8, 'TOEFL scoring', 4, 'html/toefl_scoring.html');
INSERT INTO category VALUES
 (3, 0, 'Vocabulary', 'Academic words and spelling', 0, 2, '2', 2, '{}'),
 (4, 0, 'Listening', 'Lectures and campus talks', 0, 3, '3', 2, '{}'),
 (9, 0, 'Course rules', 'How the TOEFL works', 0, 9, '9', 2, NULL);
INSERT INTO lesson VALUES
 (3, 'The TOEFL format', 1, 9, 1700000000, 1, '1', NULL),
 (4, 'How the TOEFL is scored', 1, 9, 1700000000, 2, '2', NULL);
INSERT INTO generated_quiz VALUES
 (111, 'TOEFL simulation', 6, 4, 6, 1);
