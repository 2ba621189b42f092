-- TOEIC content set (assets/databases/toeic/): its own rows, run after common.sql.

INSERT INTO media VALUES
 (7, 'TOEIC format', 4, 'html/toeic_format.html'),
 (8, 'TOEIC scoring', 4, 'html/toeic_scoring.html');
INSERT INTO category VALUES
 (3, 0, 'Vocabulary', 'Business words and spelling', 0, 2, '2', 2, '{}'),
 (4, 0, 'Listening', 'Short talks and announcements', 0, 3, '3', 2, '{}'),
 (9, 0, 'Course rules', 'How the TOEIC works', 0, 9, '9', 2, NULL);
INSERT INTO lesson VALUES
 (3, 'The TOEIC format', 1, 9, 1700000000, 1, '1', NULL),
 (4, 'How the TOEIC is scored', 1, 9, 1700000000, 2, '2', NULL);
INSERT INTO generated_quiz VALUES
 (111, 'TOEIC simulation', 6, 4, 6, 1);
