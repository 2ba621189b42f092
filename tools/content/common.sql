-- Training content shared by the four contest sets (toeic, toefl, ielts, cambridge); each set's
-- own rows (its course-rules category and lessons, its simulation, the descriptions of its
-- categories 3 and 4) are in <set>.sql, run after this script.
-- Ids are shared by the four sets: category 9 is the course-rules category (GAK_specialCategories), generated quizzes are
-- 101-102 (mini series, type 3, drawn as generator/<contest>/mini_quiz.json says) and 111 (simulation, type 1).
-- Values read by the code: media.type 1 image, 3 sound, 4 HTML; category.state 2 unlocked;
-- quiz.type 2 training quiz; sub_question.type 1 multiple, 2 exclusive, 3 user input;
-- sub_question.display 1 QCM, 2 QCM holes, 3 holes, 4 puzzle, 5 user input, 6 hidden answers;
-- explanation.content_type 0 media, 1 text. Holes are written [ANSWER] in the title.

INSERT INTO media VALUES
 (1, 'Grammar', 1, 'img/grammar.png'),
 (2, 'Vocabulary', 1, 'img/vocabulary.png'),
 (3, 'Listening', 1, 'img/listening.png'),
 (4, 'Station announcement', 3, 'sound/announcement.wav'),
 (5, 'Present simple', 4, 'html/present_simple.html'),
 (6, 'Past simple', 4, 'html/past_simple.html'),
 (9, 'Listening instructions', 4, 'html/listening_instructions.html'),
 (10, 'Office scene', 1, 'img/office.png'),
 (11, 'Third person rule', 4, 'html/third_person.html'),
 (12, 'Series', 1, 'img/series.png'),
 (13, 'Simulation', 1, 'img/simulation.png');

INSERT INTO category VALUES
 (1, 0, 'Grammar', 'Verb forms and sentence structure', 1, 1, '1', 2, '{}'),
 (2, 1, 'Tenses', 'Present and past tenses', 0, 1, '1.1', 2, '{}');

-- category 4: its instructions page (HTML) first, its list image last (the one the list shows)
INSERT INTO category_media VALUES (1, 1, 1, '1'), (2, 1, 1, '1'), (3, 2, 1, '1'), (4, 9, 1, '1'), (4, 3, 2, '2');

INSERT INTO quiz VALUES
 (1, 'Grammar basics', 2, 2, 1, 2, 1, '{}'),
 (2, 'Present and past', 2, 2, 1, 2, 1, '{}'),
 (3, 'Word choice', 2, 2, 1, 2, 1, '{}'),
 (4, 'Listen and answer', 2, 2, 1, 2, 1, '{}'),
 (5, 'Grammar in pictures', 2, 1, 1, 1, 2, '{}');

INSERT INTO category_quiz VALUES (1, 1, 1, '1'), (1, 5, 2, '2'), (2, 2, 1, '1'), (3, 3, 1, '1'), (4, 4, 1, '1');
INSERT INTO quiz_media VALUES (1, 1, 1, '1'), (2, 1, 1, '1'), (3, 2, 1, '1'), (4, 3, 1, '1'), (5, 10, 1, '1'),
 (101, 12, 1, '1'), (102, 12, 1, '1'), (111, 13, 1, '1');

INSERT INTO question VALUES
 (1, 'Choose the correct sentence.', 1),
 (2, 'Complete the sentence.', 1),
 (3, 'Which verbs are in the past simple?', 1),
 (4, 'Fill in the blank.', 1),
 (5, 'Fill in the blank.', 1),
 (6, 'Spelling', 1),
 (7, 'Listen to the announcement.', 1),
 (8, 'Put the words in order.', 1),
 (9, 'Look at the picture.', 2);

INSERT INTO quiz_question VALUES (1, 1, 1, '1'), (1, 2, 2, '2'), (2, 3, 1, '1'), (2, 4, 2, '2'),
 (3, 5, 1, '1'), (3, 6, 2, '2'), (4, 7, 1, '1'), (4, 8, 2, '2'), (5, 9, 1, '1');
INSERT INTO question_media VALUES (9, 10, 1, '1');

-- id, question, title, type, display, position, label, media, rating
INSERT INTO sub_question VALUES
 (1, 1, 'Which sentence is correct?', 2, 1, 1, 'a', NULL, 1),
 (2, 2, 'The manager [ANSWER] the report every Monday and we [ANSWER] it on Tuesday.', 2, 2, 1, 'a', NULL, 1),
 (3, 3, 'Tick every verb in the past simple.', 1, 1, 1, 'a', NULL, 1),
 (4, 4, 'Yesterday the team [ANSWER] the new client.', 2, 3, 1, 'a', NULL, 1),
 (5, 5, 'Please send the [ANSWER] before Friday.', 2, 3, 1, 'a', NULL, 1),
 (6, 6, 'Write the plural of the word "employee".', 3, 5, 1, 'a', NULL, 1),
 (7, 7, 'When does the train to Boston leave?', 2, 6, 1, 'a', 4, 1),
 (8, 8, 'Make a sentence with these words.', 2, 4, 1, 'a', NULL, 1),
 (9, 9, 'What is the woman doing?', 2, 1, 1, 'a', NULL, 1);

-- id, sub_question, content, valid, hole, position, label
INSERT INTO answer VALUES
 (1, 1, 'She work in an office.', 0, 0, 1, 'A'),
 (2, 1, 'She works in an office.', 1, 0, 2, 'B'),
 (3, 1, 'She working in an office.', 0, 0, 3, 'C'),
 (4, 2, 'checks', 1, 0, 1, 'A'),
 (5, 2, 'check', 0, 0, 2, 'B'),
 (6, 2, 'checking', 0, 0, 3, 'C'),
 (7, 2, 'discuss', 1, 1, 1, 'A'),
 (8, 2, 'discusses', 0, 1, 2, 'B'),
 (9, 3, 'went', 1, 0, 1, 'A'),
 (10, 3, 'goes', 0, 0, 2, 'B'),
 (11, 3, 'signed', 1, 0, 3, 'C'),
 (12, 3, 'send', 0, 0, 4, 'D'),
 (13, 4, 'met', 1, 0, 1, 'A'),
 (14, 5, 'invoice', 1, 0, 1, 'A'),
 (15, 5, 'bill', 1, 0, 2, 'B'),
 (16, 6, 'employees', 1, 0, 1, 'A'),
 (17, 7, 'At 8:15', 1, 0, 1, 'A'),
 (18, 7, 'At 8:50', 0, 0, 2, 'B'),
 (19, 7, 'At 9:15', 0, 0, 3, 'C'),
 (20, 8, 'The meeting has been moved to Thursday', 1, 0, 1, 'A'),
 (21, 9, 'She is typing a letter.', 1, 0, 1, 'A'),
 (22, 9, 'She is making a phone call.', 0, 0, 2, 'B'),
 (23, 9, 'She is leaving the office.', 0, 0, 3, 'C');

INSERT INTO explanation VALUES
 (1, 1, 'With he, she and it the present simple takes -s: she works.', 1, 1, '1'),
 (2, 1, NULL, 0, 2, '2'),
 (3, 2, 'A habit takes the present simple: the manager checks, we discuss.', 1, 1, '1'),
 (4, 3, 'Went is the past of go; signed is a regular past form.', 1, 1, '1'),
 (5, 4, 'Yesterday asks for the past simple: met.', 1, 1, '1'),
 (6, 5, 'An invoice (or a bill) is sent before a payment.', 1, 1, '1'),
 (7, 6, 'Nouns ending in -ee take -s: employees.', 1, 1, '1'),
 (8, 7, 'The speaker says: the train to Boston leaves at eight fifteen.', 1, 1, '1'),
 (9, 8, 'Subject, then has been, then the past participle.', 1, 1, '1'),
 (10, 9, 'Her hands are on the keyboard.', 1, 1, '1'),
 (11, 9, NULL, 0, 2, '2');
INSERT INTO explanation_media VALUES (2, 11, 1, '1'), (11, 10, 1, '1');

INSERT INTO lesson VALUES
 (1, 'The present simple', 1, 1, 1700000000, 1, '1', '{}'),
 (2, 'The past simple', 1, 2, 1700000000, 1, '1', '{}');
-- the lesson page is the lesson's first media (HTML); the list thumbnail is its image
INSERT INTO lesson_media VALUES (1, 5, 1, '1'), (1, 1, 2, '2'), (2, 6, 1, '1'), (3, 7, 1, '1'), (4, 8, 1, '1');
INSERT INTO lesson_quiz VALUES (1, 1, 1, '1'), (2, 2, 1, '1');

INSERT INTO generated_quiz VALUES
 (101, 'Mini series 1', 3, 2, 3, 3),
 (102, 'Mini series 2', 3, 2, 3, 3);
INSERT INTO category_generated_quiz VALUES (1, 101), (3, 101), (1, 102), (3, 102),
 (1, 111), (2, 111), (3, 111), (4, 111);
